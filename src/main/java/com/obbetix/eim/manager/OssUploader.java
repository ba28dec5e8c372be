/*
 * Uploads local files to Alibaba Cloud OSS and turns stored object keys back into full addresses.
 * updateCredentials must run before upload. It stores the STS info that picks the endpoint, bucket
 * and directory for each UploadType, and it builds the credential provider that each new OSSClient
 * uses. loadHostConfig fills a shared map from key prefix to base url, from both cached and fresh
 * responses, and resolveUrl uses that map to prefix keys. upload blocks the calling thread until
 * the put finishes and returns the new object key, or null.
 */
package com.obbetix.eim.manager;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.MZOssSts;
import com.obbetix.eim.common.MuzhiApplication;
import com.obbetix.mzlibs.util.FileUtils;
import com.obbetix.mzlibs.util.StringUtil;

import util.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传
 */

public class OssUploader {

    private static OssUploader instance;

    /**
     * Static but recreated empty in the constructor; parseHostMap only adds or overwrites entries
     * and never removes them.
     */
    private static Map<String, String> hostBaseUrls;

    private String imageBucket = "example-image-bucket";
    private String samplePicKey = "pic/user/0000000000/20160602/android_sample1.png";
    /**
     * Set together with stsInfo in updateCredentials and null before that, so it is always present
     * whenever upload finds host info.
     */
    private OSSStsTokenCredentialProvider credentialProvider;
    /**
     * Null until updateCredentials runs; while it is null, upload returns null without contacting
     * the service.
     */
    private MZOssSts stsInfo;
    /**
     * Shared by every OSSClient that createClient builds.
     */
    private ClientConfiguration clientConfig;

    private OssUploader() {
        hostBaseUrls = new HashMap<>();
        clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(15 * 1000); // 连接超时15秒
        clientConfig.setSocketTimeout(15 * 1000); // socket超时15秒
        clientConfig.setMaxConcurrentRequest(5); // 最大并发请求数5个
        clientConfig.setMaxErrorRetry(2); // 失败后最大重试次数2次

        //使用Log
        OSSLog.enableLog();
    }

    /**
     * Each value selects one host entry in getHostInfo. PROGRAM_* values use the program group and
     * USER_* values the user group; only the user group has a SOUND entry.
     */
    public enum UploadType {
        PROGRAM_AUDIO,
        PROGRAM_PIC,
        PROGRAM_VIDEO,
        USER_AUDIO,
        USER_PIC,
        USER_VIDEO,
        USER_SOUND
    }

    public static OssUploader getInstance() {
        if (instance == null) {
            synchronized (OssUploader.class) {
                if (instance == null) {
                    instance = new OssUploader();
                }
            }
        }

        return instance;
    }

    /**
     * 返回绝对地址
     * @param url
     * @return
     */
    public static String getAbsoluteUrl(String url) {
        return getInstance().resolveUrl(url);
    }

    /**
     * 如果url是绝对地址，直接返回绝对地址，否则形如：key/abc/efg/uuid.jpg
     *
     * @param url
     * @return
     */
    public String resolveUrl(String url) {
        if (!StringUtil.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file://") && !url.startsWith("/")) {
            String host;
            int slashIndex = url.indexOf("/");
            if (slashIndex > 0) {
                host = url.substring(0, slashIndex);
            } else {
                host = "old";
            }

            if (hostBaseUrls.isEmpty()) {
                Logger.error("getAbsoluteUrl map is empty");
            }
            // A key whose host has no base url (not loaded yet, or not in the map) stays as it is.
            if (hostBaseUrls.get(host) != null) {
                url = hostBaseUrls.get(host) + "/" + url;
            }
        }
        return url;
    }

    /**
     * 加载数据源配置
     */
    public void loadHostConfig() {
        // Cached and fresh responses are both merged into the map, so a cached copy can make keys
        // resolvable before the network answer arrives. A failure leaves the map as it was.
        ApiRequests.fetchBlankString(new MyCallback<String>() {
            @Override
            public void onCache(String data) {
                applyCachedHostConfig(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }

            @Override
            public void onSuccess(String response) {
                applyHostConfig(response);
            }

            public void applyHostConfig(String response) {
                parseHostMap(response);
            }

            public void applyCachedHostConfig(String response) {
                parseHostMap(response);
            }
        });
    }


    public String upload(UploadType type, String file) {
        Logger.debug("upload# type:%s localPath:%s ", type, file);
        String fileName = null;

        MZOssSts.HostInfo hostInfo = getHostInfo(type);
        if (hostInfo != null) {
            String endpoint = hostInfo.getHost();
            String bucket = hostInfo.getBucket();
            String putDir = hostInfo.getRecommend().getPutDir();
            // The key is putDir, a slash, a random UUID and the local file name, with no separator
            // between the UUID and the name. For example, putDir "d" and name "a.png" give
            // "d/<uuid>a.png".
            fileName = putDir + "/" + UUID.randomUUID() + FileUtils.getFileName(file);
            PutObjectRequest put = new PutObjectRequest(bucket, fileName, file);
            // 设置请求的进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    logProgress(request, currentSize, totalSize);
                }

                private void logProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Logger.debug("currentSize: %d, totalSize:%d", currentSize, totalSize);
                }
            });

            try {
                // A new client is built for each upload, using the endpoint for that type;
                // putObject runs synchronously and blocks the calling thread.
                OSSClient client = createClient(endpoint);
                PutObjectResult putResult = client.putObject(put); //同步调用
                // Any non-null result counts as success and returns the key; a null result or a
                // client or service exception yields null.
                if (putResult != null) {
                    return fileName;
                } else {
                    fileName = null;
                }
            } catch (ClientException | ServiceException e) {
                fileName = null;
                e.printStackTrace();
            }
        }

        return fileName;
    }

    private MZOssSts.HostInfo getHostInfo(UploadType type) {
        MZOssSts.HostInfo hostInfo = null;
        // Without STS info no host can be chosen, and upload treats the null result as failure.
        if (stsInfo == null) return hostInfo;

        switch (type) {
            case PROGRAM_AUDIO:
                hostInfo = stsInfo.getProgramHostInfos().getAudio();
                break;
            case PROGRAM_PIC:
                hostInfo = stsInfo.getProgramHostInfos().getPic();
                break;
            case PROGRAM_VIDEO:
                hostInfo = stsInfo.getProgramHostInfos().getVideo();
                break;
            case USER_AUDIO:
                hostInfo = stsInfo.getUserHostInfos().getAudio();
                break;
            case USER_PIC:
                hostInfo = stsInfo.getUserHostInfos().getPic();
                break;
            case USER_VIDEO:
                hostInfo = stsInfo.getUserHostInfos().getVideo();
                break;
            case USER_SOUND:
                hostInfo = stsInfo.getUserHostInfos().getSound();
                break;
            default:
                break;
        }

        return hostInfo;
    }

    /**
     * Each top-level key and its value, read as a string, go into the map. A JSON error is logged,
     * and entries already added stay in place.
     */
    private void parseHostMap(String rsp) {
        try {
            JSONObject jsonObject = new JSONObject(rsp);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                hostBaseUrls.put(key, value);
            }
        } catch (JSONException e) {
            Logger.error("json2map# %s", e.getMessage());
        }

    }

    private OSSClient createClient(String endpoint) {
        return new OSSClient(MuzhiApplication.getInstance().getApplicationContext(), endpoint, credentialProvider, clientConfig);
    }

    /**
     * 更新认证信息
     *
     * @param stsInfo
     */
    public void updateCredentials(MZOssSts stsInfo) {
        // stsInfo must be non-null. Host info and credential provider are replaced together, so
        // later uploads use the new endpoints and credentials; only the key id appears in the log.
        this.stsInfo = stsInfo;
        MZOssSts.Sts sts = stsInfo.getSts();

        // secret and token are masked in the log
        Logger.debug("updateCredentialProvider# keyId:%s secret:%s token:%s", sts.getAccessKeyId(),
                "***", "***");

        credentialProvider = new OSSStsTokenCredentialProvider(sts.getAccessKeyId(), sts.getAccessKeySecret(), sts.getSecurityToken());
    }


}

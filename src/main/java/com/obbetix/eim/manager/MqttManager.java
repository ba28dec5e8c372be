/*
 * Keeps one MQTT connection per process to the server named in AppConfig, subscribes shared,
 * per-client and per-room topics, and turns arriving JSON payloads into typed notifications handed
 * to registered listeners on the main thread. The public async calls queue an AsyncTask, which
 * runs connect, subscribe or unsubscribe off the calling thread. Subscribe and unsubscribe return
 * early while no client exists, but room names are kept in roomTopics and subscribed whenever a
 * connect completes, so rooms asked for before connecting still take effect. Each payload goes
 * through parseNotify before delivery. A lost connection starts a retry loop that disconnect ends
 * through the disconnected flag.
 */
package com.obbetix.eim.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import util.log.Logger;

import com.alibaba.fastjson.JSON;
import com.obbetix.eim.bean.MZActivityEvent;
import com.obbetix.eim.bean.MZGiftNotify;
import com.obbetix.eim.bean.MZLikeNotify;
import com.obbetix.eim.bean.MZNotifyWrapper;
import com.obbetix.eim.bean.MZObject;
import com.obbetix.eim.bean.MZProgram;
import com.obbetix.eim.bean.MZRedPacket;
import com.obbetix.eim.bean.MZRoomInfo;
import com.obbetix.eim.bean.MZTopic;
import com.obbetix.eim.bean.MZUser;
import com.obbetix.eim.bean.MZVote;
import com.obbetix.eim.common.AppConfig;
import com.obbetix.eim.common.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Singleton; the constructor reads the connection settings from AppConfig once, so settings
 * changed after the first getInstance call are not picked up.
 */
public final class MqttManager {
    private static MqttManager instance = null;

    /**
     * The prefix goes between the topic prefix and the room id, so with topic prefix "app/" and
     * room "12" a chat room becomes "app/chatroom_12/".
     */
    public enum RoomType {
        FOLLOWED_ROOM("followedroom_"), CHAT_ROOM("chatroom_");
        private final String prefix;
        RoomType(final String prefix) {
            this.prefix = prefix;
        }
        @Override
        public String toString() {
            return prefix;
        }
    }
    /**
     * Always the application context, set by connectAsync and connect; it is also passed as the
     * user context of subscribe and unsubscribe calls.
     */
    private Context context;
    private MqttAndroidClient mqttClient;
    public interface MessageListener {
        void onMessage(final MZNotifyWrapper msg);
    }
    /**
     * Shared by add, remove and main-thread delivery; null and duplicate listeners are refused by
     * every adding method.
     */
    private List<MessageListener> listeners;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread the
     * message arrives on.
     */
    private Handler handler;

    /**
     * initConfig calls endsWith on the topic prefix, so a null mqttTopicPrefix makes construction
     * throw.
     */
    private MqttManager() {
        // read the connection info
        initConfig(AppConfig.getInstance().mqttHost,
                AppConfig.getInstance().mqttAccessKey,
                AppConfig.getInstance().mqttSign,
                AppConfig.getInstance().mqttTopicPrefix,
                AppConfig.getInstance().mqttClientPrefix
        );
        listeners = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
    }
    public static MqttManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock keeps two threads that both passed the first
            // check from each building an instance.
            synchronized (MqttManager.class) {
                if (instance == null)
                    instance = new MqttManager();
            }
        }
        return instance;
    }
    public void connectAsync(Context context) {
        Logger.info("connectAsync");
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        new ActionTask().execute("connect");
    }
    /**
     * Listeners are not tied to a topic: the listener is added at once, before the queued
     * subscribe runs, and gets every message that arrives, from any topic.
     */
    public void subscribeAsync(RoomType type, String topic, MessageListener listener) {
        Logger.info("subscriberAsync# type:%s roomId:%s", type, topic);
        new ActionTask().execute("subscribe", type.toString(), topic);
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }
    public void addListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }
    public void removeListener(MessageListener listener) {
        if (listener != null && listeners.contains(listener))
            listeners.remove(listener);
    }
    /**
     * The listener is removed before the unsubscribe is queued, so it stops getting messages even
     * if the unsubscribe later fails.
     */
    public void unsubscribeAsync(RoomType type, String topic, MessageListener listener) {
        Logger.info("unSubscriberAsync# type: %s, topic:%s", type, topic);
        if (listener != null && listeners.contains(listener))
            listeners.remove(listener);
        new ActionTask().execute("unsubscribe", type.toString(), topic);
    }
    /**
     * Params are the action, then for subscribe and unsubscribe the room prefix and the room id;
     * the id gets a trailing slash, so "12" becomes "12/" and "12/" stays as it is, which keeps
     * stored names in one form.
     */
    private class ActionTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            final String action = params[0];
            switch (action) {
                case "connect":
                    // Uses the context saved by connectAsync just before the task was queued.
                    connect(MqttManager.this.context);
                    break;
                case "subscribe":
                    params[2] = (params[2].endsWith("/") ? params[2] : (params[2] + "/"));
                    subscribe(params[1], params[2]);
                    break;
                case "unsubscribe":
                    params[2] = (params[2].endsWith("/") ? params[2] : (params[2] + "/"));
                    unsubscribe(params[1], params[2]);
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * With a client that is already connected it does nothing beyond clearing the disconnected
     * flag; otherwise it builds a new client and starts an asynchronous connect, whose result
     * arrives in connectComplete.
     */
    void connect(Context context) {
        Logger.info("connect");
        this.context = context.getApplicationContext();
        // Cleared here so that after an earlier disconnect, the retry loop of a later lost
        // connection is allowed to run again.
        disconnected = false;
        // connect if not connected
        if (mqttClient == null || !mqttClient.isConnected()) {

            // The client id is the configured prefix followed by the signed-in user's id, so with
            // prefix "c_" and user id 7 it is "c_7", and the per-client topic is the topic prefix
            // plus "p2p/c_7".
            final String clientId = clientIdPrefix + UserSession.getInstance(this.context).toUserBase().getId();
            Logger.info("connect# clientId:%s, topicPref:%s", clientId, topicPrefix);
            // Common Subscribed topics for client
            final String topic = topicPrefix + "all";
            final String[] allTopics = { topic };
            final String[] p2pTopics = { topicPrefix + "p2p/" + clientId};
            // In-flight message state lives only in memory and does not outlast the process.
            MemoryPersistence dataStore = new MemoryPersistence();

            try {
                mqttClient = new MqttAndroidClient(this.context, serverUri, clientId, dataStore);
                final MqttConnectOptions options = new MqttConnectOptions();
                options.setUserName(userName);
                options.setServerURIs(new String[]{serverUri});
                options.setPassword(password.toCharArray());
                // With clean session off, the server keeps this client id's subscriptions between
                // connections; the keep-alive interval is in seconds.
                options.setCleanSession(false);
                options.setKeepAliveInterval(100);
                mqttClient.setCallback(new MqttCallbackExtended() {

                    @Override
                    public void connectComplete(boolean reconnect, String serverURI) {
                        Logger.info("connectComplete# %s", serverURI);
                        try {
                            // The shared and p2p topics, and the rooms asked for so far, are
                            // subscribed on every completed connect, at QoS 0, which means at most
                            // once with no redelivery.
                            mqttClient.subscribe(allTopics, new int[]{0});
                            mqttClient.subscribe(p2pTopics, new int[]{0});
                            for (String room : roomTopics) {
                                mqttClient.subscribe(room, 0);
                            }
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void connectionLost(final Throwable throwable) {
                        // retry every 10 seconds until reconnected, on a thread of its own, as this
                        // callback comes on the main thread; a security error, reason code 32100 or
                        // a disconnect ends the retries
                        if (throwable != null) {
                            // The throwable is final so the retry thread can log its message on
                            // each pass.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean mayTryReconnect;
                                    do {
                                        mayTryReconnect = true;
                                        try {
                                            Logger.info("connectionLost# throwable:%s", throwable.getMessage());
                                            Thread.sleep(10000);
                                            // Checked after the sleep, so a disconnect made during
                                            // the wait stops the loop before it connects.
                                            if (disconnected) {
                                                return;
                                            }
                                            // The same options object from the first connect is reused,
                                            // and a connect that fails or has not ended in 10 seconds
                                            // throws, so the loop tries again. After reconnecting, both
                                            // topic sets are subscribed again with QoS 0.
                                            mqttClient.connect(options).waitForCompletion(10000);
                                            mqttClient.subscribe(allTopics, new int[]{0});
                                            mqttClient.subscribe(p2pTopics, new int[]{0});
                                            mayTryReconnect = false;
                                        } catch (MqttSecurityException mse) {
                                            Logger.error("connect# MqttSecurityException:%s", mse.getMessage());
                                            mayTryReconnect = false;
                                        } catch (MqttException me) {
                                            Logger.error("connect# MqttException:%s", me.getMessage());
                                            mayTryReconnect = me.getReasonCode() != 32100;
                                        } catch (Exception e) {
                                            Logger.error("connect# Exception:%s", e.getMessage());
                                            mayTryReconnect = true;
                                        }
                                    } while (mayTryReconnect);
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void messageArrived(final String topic, MqttMessage mqttMessage) throws Exception {
                        // The payload bytes are decoded with the platform default charset, both
                        // here and for parsing.
                        Logger.info("messageArrived# %s", new String(mqttMessage.getPayload()));
                        if (listeners != null) {
                            // parse msg
                            final MZNotifyWrapper msg = parseNotify(new String(mqttMessage.getPayload()));
                            // A payload that cannot be parsed, or has no name, is logged and
                            // dropped; no listener sees it.
                            if (msg == null) {
                                Logger.error("messageArrived# parse fail");
                                return;
                            } else {
                                // the arrival msg should be deliver to all listeners
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each listener's onMessage is called from the loop's
                                        // update step, in the order the listeners were added.
                                        for (Iterator listener = listeners.iterator(); listener.hasNext(); ((MessageListener) listener.next()).onMessage(msg)) ;
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken deliveryToken) {
                        Logger.info("deliveryComplete");
                    }
                });

                // Exceptions thrown while building the client or starting the connect are only
                // logged; no retry starts from here.
                mqttClient.connect(options);
            } catch (Exception e) {
                Logger.error("connect# me:%s", e.toString());
            }
        }
    }

    /**
     * Parses in two steps: the wrapper first, then its data string into the bean type chosen by
     * the wrapper's name, for example "user_join" gives an MZUser as obj. It returns null when the
     * wrapper is null, has an empty name, or any parse throws. Names that take no payload, and
     * unknown names, return the wrapper with obj null, while "refresh_msg" and "refresh_msg2" get
     * an empty MZObject, so obj is not null.
     */
    private MZNotifyWrapper parseNotify(String payload) {
        MZNotifyWrapper wrapper = null;
        try {
            wrapper = JSON.parseObject(payload, MZNotifyWrapper.class);
            MZObject obj = null;
            if (wrapper == null || TextUtils.isEmpty(wrapper.getName())) {
                wrapper = null;
            } else {
                switch (wrapper.getName()) {
                    case "create_activity":
                    case "show_activity":
                        obj = JSON.parseObject(wrapper.getData(), MZActivityEvent.class);
                        break;
                    case "activity_maintopic":
                    case "program_maintopic":
                    case "topic_maintopic":
                    case "vote_maintopic":
                        obj = JSON.parseObject(wrapper.getData(), MZRoomInfo.class);
                        break;
                    case "create_vote":
                    case "show_vote":
                    case "user_vote":
                        obj = JSON.parseObject(wrapper.getData(), MZVote.class);
                        break;
                    case "user_join":
                    case "user_leave":
                        obj = JSON.parseObject(wrapper.getData(), MZUser.class);
                        break;
                    case "send_gift":
                        obj = JSON.parseObject(wrapper.getData(), MZGiftNotify.class);
                        break;
                    case "refresh_msg":
                    case "refresh_msg2":
                        obj = new MZObject();
                        break;
                    case "replyComment":
                    case "mainstream_setted":
                    case "playsource_change":
                        // no payload object for these msgs
                        break;
                    case "like":
                        obj = JSON.parseObject(wrapper.getData(), MZLikeNotify.class);
                        break;
                    case "create_topic":
                    case "show_topic":
                        obj = JSON.parseObject(wrapper.getData(), MZTopic.class);
                        break;
                    case "create_redpacket":
                        obj = JSON.parseObject(wrapper.getData(), MZRedPacket.class);
                        break;
                    case "redpacket_maintopic":
                        obj = null;
                        break;
                    case "create_program":
                    case "show_program":
                        obj = JSON.parseObject(wrapper.getData(), MZProgram.class);
                        break;
                    default:
                        Logger.error("parseNotify# unkown type:%s", wrapper.getName());
                        break;
                }
                // Set for every named message, so obj is null for the cases that leave it unset.
                wrapper.setObj(obj);
            }
        } catch (Exception e) {
            Logger.error("parseNotify# parse fail: %s", e.toString());
            // A data string that fails to parse drops the whole message, not just its obj.
            wrapper = null;
        }
        return wrapper;
    }

    void subscribe(String prefix, String topic) {
        // The room is kept, so that a connect that completes later (the first, or one after the
        // connection was lost) subscribes it; until then the subscribe here fails.
        if (!TextUtils.isEmpty(topic) && !roomTopics.contains(topicPrefix + prefix + topic)) {
            roomTopics.add(topicPrefix + prefix + topic);
        }
        // An empty topic is neither stored nor subscribed.
        if (mqttClient == null || TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            // The full name is topic prefix, room prefix and room id, for example "app/" +
            // "followedroom_" + "12/".
            topic = topicPrefix + prefix + topic;
            Logger.info("subscriber# %s", topic);
            // The result is only logged. A failed subscription is made again by the next
            // completed connect.
            mqttClient.subscribe(new String[] { topic }, new int[] { 0 }, context, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Logger.info("subscriber# onSuccess");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable e) {
                    Logger.error("subscriber# onFailure");
                }
            });
        } catch (Exception e1) {
            if (e1 instanceof NullPointerException) Logger.error("subscriber# e: NullPointerException");
            else Logger.error("subscriber# e:%s", e1.getMessage());
        }
    }

    void unsubscribe(final String prefix, String topic) {
        Logger.info("unSubscriber# type:%s topic: %s ", prefix, topic);
        // Removed before the client check, so even without a client the room will not be
        // subscribed again by a later connect; the name must match the stored one exactly.
        roomTopics.remove(topicPrefix + prefix + topic);
        if (mqttClient == null || TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            // The task already adds the slash; this keeps direct callers on the same name as well.
            topic = (TextUtils.isEmpty(topic) || topic.endsWith("/")) ? topic : (topic + "/");
            Logger.info("unSubscriber# " + (topicPrefix + prefix + topic));
            mqttClient.unsubscribe(new String[]{topicPrefix + prefix + topic}, context, new IMqttActionListener(){

                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Logger.info("unsubscribe# onSuccess");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable e) {
                    Logger.info("unsubscribe# onFailure");
                }
            });
        } catch (MqttException mqttException) {
            Logger.error("unSubscriber# e:%s", mqttException.getMessage());
        }
    }

    /**
     * Only the topic prefix is normalised, so "app" becomes "app/" while "app/" stays as it is;
     * the other values are stored as given.
     */
    private void initConfig(String serverUri, String userName, String password, String topicPrefix, String clientIdPrefix) {
        this.serverUri = serverUri;
        this.userName = userName;
        this.password = password;
        this.topicPrefix = topicPrefix;
        this.topicPrefix = (this.topicPrefix.endsWith("/")) ? this.topicPrefix : (this.topicPrefix + "/");
        this.clientIdPrefix = clientIdPrefix;
    }

    private String serverUri;
    private String userName;
    private String password;
    private String topicPrefix;
    private String clientIdPrefix;
    /** The full names of the room topics subscribed and not yet unsubscribed. */
    private final List<String> roomTopics = new CopyOnWriteArrayList<>();
    /** Set by disconnect, so that a reconnect waiting after a lost connection does not take place. */
    private volatile boolean disconnected;

    /**
     * The flag is set first so that a retry thread waking from its sleep returns instead of
     * connecting. Room topics are kept, so a later connect subscribes them again.
     */
    public void disconnect() {
        disconnected = true;
        if (mqttClient != null) {
            try {
                mqttClient.disconnect();
            } catch (MqttException mqttException) {
                Logger.error("unSubscriber# e:%s", mqttException.getMessage());
            }
        }
    }
}

/* Stand-in for the native media libraries (gnustl_shared, qupai-media-thirdparty, qupai-media-jni) that
 * ApplicationDelegate loads: the build makes one empty shared object under each name, so that the loads succeed. */

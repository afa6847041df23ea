/* Stand-in for the app's native key library (libFzair): it holds no key, so desKey answers null. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_net_brinetia_fzair_util_Keys_desKey(JNIEnv *env, jobject self)
{
    return NULL;
}

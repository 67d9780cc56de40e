// Stand-in for native-check, the key-check library that AutoLogin loads: its source is not in this project.
// It refuses every key, so the auto-login loop behind the key check never starts with it.
#include <jni.h>

extern "C" JNIEXPORT jstring JNICALL
Java_me_elretor_gatewayautologin_AutoLogin_helloworld(JNIEnv *env, jobject /* this */, jstring /* secretKey */) {
    return env->NewStringUTF("sorry, this key checker is a stand-in and refuses every key");
}

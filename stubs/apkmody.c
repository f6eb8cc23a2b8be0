/* Stand-in for the outside native library APKMODY: MainActivitySplit.init() only prints one line
 * through System.out, so that the app's start can run and show the call. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_calvolia_MainActivitySplit_init(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, "APKMODY: init"));
}

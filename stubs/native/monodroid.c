/*
 * Stand-in for the JNI part of the Mono (Xamarin.Android) runtime, libmonodroid. There is no
 * managed code here: each handler named in a peer's methods string is a C function that does what
 * the managed override does. mono.android.Runtime.register binds them through registerNative.
 */
#include <jni.h>
#include <string.h>
#include <stdio.h>

/* SquareLinearLayout's managed OnMeasure: the layout is square, the width's spec for both sides. */
static void GetOnMeasure_IIHandler(JNIEnv *env, jobject self, jint widthMeasureSpec, jint heightMeasureSpec)
{
    jclass layout = (*env)->FindClass(env, "android/widget/LinearLayout");
    jmethodID onMeasure = (*env)->GetMethodID(env, layout, "onMeasure", "(II)V");
    (*env)->CallNonvirtualVoidMethod(env, self, layout, onMeasure, widthMeasureSpec, widthMeasureSpec);
    (*env)->DeleteLocalRef(env, layout);
}

static const struct {
    const char *handler;
    const char *signature;
    void *function;
} handlers[] = {
    { "GetOnMeasure_IIHandler", "(II)V", (void *) GetOnMeasure_IIHandler },
};

JNIEXPORT jboolean JNICALL Java_mono_android_Runtime_registerNative(JNIEnv *env, jclass runtime,
        jclass type, jstring name, jstring signature, jstring handler)
{
    const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
    const char *csignature = (*env)->GetStringUTFChars(env, signature, NULL);
    const char *chandler = (*env)->GetStringUTFChars(env, handler, NULL);
    jboolean bound = JNI_FALSE;

    for (size_t i = 0; i < sizeof(handlers) / sizeof(handlers[0]); i++) {
        if (strcmp(handlers[i].handler, chandler) == 0 && strcmp(handlers[i].signature, csignature) == 0) {
            JNINativeMethod method = { (char *) cname, (char *) csignature, handlers[i].function };
            bound = (*env)->RegisterNatives(env, type, &method, 1) == 0;
            break;
        }
    }
    fprintf(stderr, "monodroid: register %s%s -> %s: %s\n", cname, csignature, chandler, bound ? "bound" : "no handler");

    (*env)->ReleaseStringUTFChars(env, name, cname);
    (*env)->ReleaseStringUTFChars(env, signature, csignature);
    (*env)->ReleaseStringUTFChars(env, handler, chandler);
    return bound;
}

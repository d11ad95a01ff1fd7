/* Stand-in for the game's native engine library, libMadden12: only the natives that Madden12 declares. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_ea_game_madden12_Madden12_getExternalPath(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "madden12/");
}

JNIEXPORT jboolean JNICALL Java_com_ea_game_madden12_Madden12_isAudioCoreEnabled(JNIEnv *env, jclass c)
{
	return JNI_TRUE;
}

/* The engine's game would start here; the stand-in only says so in the Android log. */
JNIEXPORT void JNICALL Java_com_ea_game_madden12_Madden12_onMaddenCreate(JNIEnv *env, jclass c)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Madden12"),
		(*env)->NewStringUTF(env, "onMaddenCreate: the game starts here"));
}

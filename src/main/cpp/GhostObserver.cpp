// GhostObserver: the app's native library (JNI).
// Keeps the ghost, time and sensor state, blends the ghost's template into the grey camera frame
// (ImageProcessing) and speaks words into a WAV file with Flite.

#include <jni.h>
#include <opencv2/core.hpp>
#include <flite/flite.h>
#include <algorithm>
#include <cmath>
#include <mutex>
#include <string>
#include <vector>

extern "C" cst_voice *register_cmu_us_kal(const char *voxdir);
extern "C" cst_voice *register_cmu_us_awb(const char *voxdir);
extern "C" cst_voice *register_cmu_us_slt(const char *voxdir);

// Ghost and sensor state, reached from the camera, sensor and main threads.
static std::mutex ghostLock;
static double gravity[3], azimuth, currentTime, bornDate, deathDate, ghostAngle, ghostDistance;
static int ghostType, ghostIndex;
static bool alive = false;
static std::vector<cv::Mat> templates[3]; // man, woman, other

static const double HALF_FOV = 30.0 * CV_PI / 180.0;

// Speech state: the three voices with their own values of the three settings.
static std::mutex speechLock;
static const char *FEATURES[3] = { "int_f0_target_mean", "int_f0_target_stddev", "duration_stretch" };
struct Voice { const char *name; cst_voice *voice; bool hasOwn[3]; float own[3]; };
static Voice voices[3] = { { "cmu_us_kal" }, { "cmu_us_awb" }, { "cmu_us_slt" } };
static int currentVoice = 0;
static double settings[3]; // pitch, variance, speed; 0 keeps the voice's own value
static std::string wavPath;

#define SETTER(cls, name, var) \
	extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_##cls##_##name(JNIEnv *, jobject, jdouble v) \
	{ std::lock_guard<std::mutex> g(ghostLock); var = v; }

SETTER(activity_GhostObserver, setCurrentTime, currentTime)
SETTER(activity_GhostObserver, setBornDate, bornDate)
SETTER(activity_GhostObserver, setDeathDate, deathDate)
SETTER(activity_GhostObserver, setDistanceGhost, ghostDistance)
SETTER(activity_GhostObserver, setAngleGhost, ghostAngle)
SETTER(manager_ManagerSensor, setCurrentGyroX, gravity[0])
SETTER(manager_ManagerSensor, setCurrentGyroY, gravity[1])
SETTER(manager_ManagerSensor, setCurrentGyroZ, gravity[2])
SETTER(manager_ManagerSensor, setCurrentMagneto, azimuth)

extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_activity_GhostObserver_ghostIsCreate(JNIEnv *, jobject)
{
	std::lock_guard<std::mutex> g(ghostLock);
	alive = true;
}

extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_activity_GhostObserver_ghostIsDead(JNIEnv *, jobject)
{
	std::lock_guard<std::mutex> g(ghostLock);
	alive = false;
}

extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_activity_GhostObserver_setTypeGhost(JNIEnv *, jobject, jint type, jint subtype)
{
	std::lock_guard<std::mutex> g(ghostLock);
	ghostType = type;
	ghostIndex = subtype;
}

static void addTemplate(int list, jlong ptr)
{
	std::lock_guard<std::mutex> g(ghostLock);
	templates[list].push_back(((cv::Mat *) ptr)->clone());
}

extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerCamera_setMatGhostMan(JNIEnv *, jobject, jlong ptr) { addTemplate(0, ptr); }
extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerCamera_setMatGhostWoman(JNIEnv *, jobject, jlong ptr) { addTemplate(1, ptr); }
extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerCamera_setMatGhostOther(JNIEnv *, jobject, jlong ptr) { addTemplate(2, ptr); }

// Returns {progress, angle, alpha} and blends the ghost into the frame while it is in view.
extern "C" JNIEXPORT jdoubleArray JNICALL Java_com_selnedor_radar_manager_ManagerCamera_ImageProcessing(JNIEnv *env, jobject, jint width, jint height, jlong ptr)
{
	double values[3] = { 0, 0, 0 };
	cv::Mat &frame = *(cv::Mat *) ptr;
	std::lock_guard<std::mutex> g(ghostLock);
	if (alive && currentTime >= bornDate && currentTime <= deathDate)
	{
		// Where the ghost stands from where the camera points, in (-pi, pi]; positive is left.
		double angle = std::fmod(azimuth * CV_PI / 180.0 - ghostAngle, 2 * CV_PI);
		if (angle > CV_PI)
			angle -= 2 * CV_PI;
		else if (angle <= -CV_PI)
			angle += 2 * CV_PI;
		double alpha = 0;
		if (std::fabs(angle) <= HALF_FOV)
			alpha = std::min(1.0, std::min(currentTime - bornDate, deathDate - currentTime) / 1000.0);
		values[0] = ghostDistance;
		values[1] = angle;
		values[2] = alpha;

		std::vector<cv::Mat> &list = templates[ghostType == 0 ? 0 : ghostType == 1 ? 1 : 2];
		if (alpha > 0 && !list.empty())
		{
			cv::Mat tpl = list[ghostIndex % list.size()];
			int x = (int) std::lround(width / 2.0 - angle / HALF_FOV * width / 2.0) - tpl.cols / 2;
			int y = (int) std::lround(height / 2.0 + gravity[2] * height / 2.0) - tpl.rows / 2;
			cv::Rect area = cv::Rect(x, y, tpl.cols, tpl.rows) & cv::Rect(0, 0, frame.cols, frame.rows);
			if (area.area() > 0)
			{
				cv::Mat dst = frame(area);
				cv::addWeighted(tpl(area - cv::Point(x, y)), alpha, dst, 1.0 - alpha, 0.0, dst);
			}
		}
	}
	jdoubleArray result = env->NewDoubleArray(3);
	env->SetDoubleArrayRegion(result, 0, 3, values);
	return result;
}

extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerSound_initFliteTTS(JNIEnv *env, jobject, jstring path)
{
	std::lock_guard<std::mutex> g(speechLock);
	if (!voices[0].voice)
	{
		// Registering returns the same voice each time, so its own values are read once.
		flite_init();
		voices[0].voice = register_cmu_us_kal(NULL);
		voices[1].voice = register_cmu_us_awb(NULL);
		voices[2].voice = register_cmu_us_slt(NULL);
		for (Voice &v : voices)
			for (int i = 0; i < 3; i++)
			{
				v.hasOwn[i] = feat_present(v.voice->features, FEATURES[i]);
				v.own[i] = v.hasOwn[i] ? feat_float(v.voice->features, FEATURES[i]) : 0;
			}
	}
	const char *chars = env->GetStringUTFChars(path, NULL);
	wavPath = chars;
	env->ReleaseStringUTFChars(path, chars);
}

extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerSound_setVoice(JNIEnv *env, jobject, jstring name)
{
	const char *chars = env->GetStringUTFChars(name, NULL);
	std::lock_guard<std::mutex> g(speechLock);
	for (int i = 0; i < 3; i++)
		if (std::string(voices[i].name) == chars)
			currentVoice = i;
	env->ReleaseStringUTFChars(name, chars);
}

static void setSetting(int i, double value)
{
	std::lock_guard<std::mutex> g(speechLock);
	settings[i] = value;
}

extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerSound_setPitch(JNIEnv *, jobject, jdouble p) { setSetting(0, p); }
extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerSound_setVariance(JNIEnv *, jobject, jdouble v) { setSetting(1, v); }
extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerSound_setSpeed(JNIEnv *, jobject, jdouble s) { setSetting(2, s); }

// Speaks the text with the current voice and settings into the WAV file.
extern "C" JNIEXPORT void JNICALL Java_com_selnedor_radar_manager_ManagerSound_createWavWithTextSpeak(JNIEnv *env, jobject, jstring text)
{
	const char *chars = env->GetStringUTFChars(text, NULL);
	std::lock_guard<std::mutex> g(speechLock);
	Voice &v = voices[currentVoice];
	for (int i = 0; i < 3; i++)
	{
		if (settings[i] != 0)
			feat_set_float(v.voice->features, FEATURES[i], (float) settings[i]);
		else if (v.hasOwn[i])
			feat_set_float(v.voice->features, FEATURES[i], v.own[i]);
		else
			feat_remove(v.voice->features, FEATURES[i]);
	}
	flite_text_to_speech(chars, v.voice, wavPath.c_str());
	env->ReleaseStringUTFChars(text, chars);
}

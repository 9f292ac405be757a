/*
 * Stand-in for the Unity engine's native libraries "abase" and "gcloud", which
 * UnityPlayerPookActivity loads in its static initializer. The build compiles this
 * empty file into libabase.so and libgcloud.so so that System.loadLibrary finds them.
 */

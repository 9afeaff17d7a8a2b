/* The app's native library: MyApplication loads it when it is constructed; no Java or Kotlin code calls into it. */
int native_lib_loaded(void) { return 1; }

/*
 * Stand-in for the native library of the photofilters library (libNativeImageProcessor), which
 * EditPhotoActivity loads with System.loadLibrary. The photofilters stand-in in stubs/ applies its
 * filters in Java, so this library only has to load: it defines nothing.
 */

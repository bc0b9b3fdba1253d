// Stand-in for CameraView 1.x (com.otaliastudios:cameraview): only 2.7.x is served, whose API differs.
package com.otaliastudios.cameraview;

public enum Flash { OFF, ON }

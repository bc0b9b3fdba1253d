// Stand-in for CameraView 1.x (com.otaliastudios:cameraview): only 2.7.x is served, whose API differs.
// The app reads nothing from the options it is handed.
package com.otaliastudios.cameraview;

public class CameraOptions {
}

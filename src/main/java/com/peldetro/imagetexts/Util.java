package com.peldetro.imagetexts;

/**
 * Values shared between screens: the screen size, the size of the photo being edited, and the
 * path of the last downloaded daka picture.
 */
public class Util {
	public static int Swidth, Sheight;
	public static int Pwidth, Pheight;
	public static String dakaimg;
}

// Stand-in for the square library's upload callback: told when an upload thread is done.
package com.uploadimg;

public interface UpLoadImgListen {
	void upLoadImageListen(int threadID);
}

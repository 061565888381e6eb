/*
 * Shared static holder for the finished download's path and activity.
 */
package unnamed;

import android.content.Context;

/**
 * 下载完成状态
 */
public final class DownloadState {
	  static  Context  context;
	  static  String filePath;
}

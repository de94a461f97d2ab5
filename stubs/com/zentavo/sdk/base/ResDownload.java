// Stand-in part of the update SDK's downloadable runtime (lbsdk.jar, which cannot be had), in the
// package whose package-private download classes it drives: one download through DownloadManager,
// with its proportion read from the file's growth while DownloadThread writes it.
package com.zentavo.sdk.base;

import java.io.File;

public class ResDownload implements DownloadManager.Callback {

	public interface Listener {
		void onProportion(int proportion);

		void onDone(int status);
	}

	private final DownloadTask task;
	private final long size;
	private final Listener listener;

	public ResDownload(String id, String url, String md5, String savePath, long size, Listener listener) {
		task = new DownloadTask(id, url, md5, savePath, this, null);
		this.size = size;
		this.listener = listener;
	}

	public void start() {
		DownloadManager.getInstance().add(task);
		new Thread("ResDownloadProportion") {
			@Override
			public void run() {
				int last = -1;
				while (task.status == 1 || task.status == 2) {
					int proportion = size > 0 ? (int) (new File(task.savePath).length() * 100 / size) : 0;
					if (proportion != last && proportion < 100) {
						last = proportion;
						listener.onProportion(proportion);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	public boolean isRunning() {
		return task.status == 1 || task.status == 2;
	}

	public void cancel() {
		task.status = 3;
	}

	@Override
	public void onComplete(DownloadTask t) {
		DownloadManager.getInstance().cancel(t.id);
		listener.onDone(t.status);
	}
}

/*
 * Static helpers that each build one Android platform object or make one platform call from the
 * given arguments, so callers reach these APIs through a single method; they keep no state and
 * need no call order.
 */
package androidx.transition;

import android.app.Notification;
import android.app.job.JobInfo;
import android.media.MediaCodec;
import android.net.Uri;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;

public final /* synthetic */ class CanvasUtils$$ExternalSyntheticApiModelOutline1 {
    public static /* synthetic */ JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Counts are in blocks, encrypted first and then skipped, so (1, 9) encrypts one block out of
     * every ten.
     */
    public static /* synthetic */ MediaCodec.CryptoInfo.Pattern createCryptoPattern(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static /* synthetic */ DelegateLastClassLoader createDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * Empty body, so a call has no effect.
     */
    public static /* synthetic */ void noOp() {
    }

    /**
     * Writes the mode straight into the caller's params object rather than copying it.
     */
    public static /* synthetic */ void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    /**
     * Passes the foreground service type through the three-argument startForeground overload.
     */
    public static /* synthetic */ void startForeground(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    public static /* synthetic */ void noOp2() {
    }
}

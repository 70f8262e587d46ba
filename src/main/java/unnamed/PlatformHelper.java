/*
 * Static wrappers for two Android calls: building a task description from a label and color with
 * icon 0, and forcing software allocation on an ImageDecoder.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.ImageDecoder;

public abstract class PlatformHelper {
    public static ActivityManager.TaskDescription createTaskDescription(int color, String label) {
        return new ActivityManager.TaskDescription(label, 0, color);
    }

    public static void setSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}

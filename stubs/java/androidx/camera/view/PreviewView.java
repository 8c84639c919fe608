package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.ViewPort;
import androidx.camera.core.Preview;

/** Stand-in for CameraX's preview view: the place a preview use case shows the camera. */
public class PreviewView extends FrameLayout implements Preview.SurfaceProvider {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this;
    }

    public ViewPort getViewPort() {
        return new ViewPort();
    }
}

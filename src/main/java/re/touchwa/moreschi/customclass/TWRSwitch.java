package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Switch;

/**
 * Material switch whose change listener receives the TWRSwitch itself.
 */
public class TWRSwitch extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TWRSwitch view, boolean checked);
    }

    public TWRSwitch(Context context) {
        super(context);
    }

    public TWRSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set before. The listener is called for every change of the checked
     * state, also those made with setChecked.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                listener.onCheckedChanged(TWRSwitch.this, checked);
            }
        });
    }
}

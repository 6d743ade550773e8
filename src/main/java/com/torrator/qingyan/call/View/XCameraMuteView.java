package com.torrator.qingyan.call.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.call.R;

/**
 * x_camera_mute.xml     摄像头开关
 */
public class XCameraMuteView extends ConstraintLayout {
    public ImageView icon;
    public TextView tips;
    public CameraMuteState state;

    public XCameraMuteView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public XCameraMuteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XCameraMuteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.x_camera_mute, this, true);
        icon = findViewById(R.id.mute_camera_icon);
        tips = findViewById(R.id.mute_camera_tips);
    }

    public final CameraMuteState getState() {
        return state;
    }

    /**
     * With the camera on, the view offers turning it off, and the other way round.
     */
    public final void setState(CameraMuteState state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (icon == null || tips == null) {
            return;
        }
        if (state == CameraMuteState.CAMERA_ON) {
            icon.setImageResource(R.drawable.ic_camera_on_new);
            tips.setText("关闭摄像头");
        } else if (state == CameraMuteState.CAMERA_OFF) {
            icon.setImageResource(R.drawable.ic_camera_off_new);
            tips.setText("打开摄像头");
        }
    }

    public enum CameraMuteState {
        CAMERA_ON,
        CAMERA_OFF
    }
}

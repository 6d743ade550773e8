package com.torrator.qingyan.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torrator.qingyan.bean.voicecall.CallStatus;
import com.torrator.qingyan.bean.voicecall.LiveChatData;
import com.torrator.qingyan.call.View.VolumeBarsView;
import com.torrator.qingyan.call.View.XCameraMuteView;
import com.torrator.qingyan.call.View.XPhoneCallBtn;
import com.torrator.qingyan.call.View.XVoiceMuteView;

import java.util.List;

import app.agora.CallEventListener;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Control panel of the voice and video call: call state, the local volume, the agent's video and
 * the mic, camera, camera-switch, edit, setting and hang-up buttons. It starts the call once the
 * microphone (and in video mode the camera) may be used, and hands every action to the host
 * activity, which must implement CallEventListener.
 */
public class ControlFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    private static final int RC_CALL_PERMISSIONS = 1004;
    private static final int RC_CAMERA_PERMISSION = 1002;

    public CallEventListener eventHandler;
    public LiveChatData liveChatData;
    public CallStatus callStatus = new CallStatus(CallStatus.STATUS_CONNECTING);
    public String errorCode = "";
    public String errorMsg = "";
    public boolean cameraOn;
    public boolean micOn = true;
    public boolean enterEditVisible;
    public boolean editing;
    public boolean digitalHumanReady;

    public View rootView;
    public TextView playStatusText;
    public View faultLayout;
    public TextView faultDescText;
    public TextView faultRetryText;
    public VolumeBarsView volumeBarsView;
    public FrameLayout remoteVideoContainer;
    public XVoiceMuteView muteVoiceBtn;
    public XCameraMuteView muteCameraBtn;
    public View cameraSwitchBtn;
    public ImageView enterEditBtn;
    public ImageView enterSettingBtn;
    public XPhoneCallBtn hangupBtn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CallEventListener) {
            eventHandler = (CallEventListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        playStatusText = view.findViewById(R.id.tv_play_status);
        faultLayout = view.findViewById(R.id.layout_fault);
        faultDescText = view.findViewById(R.id.tv_fault_desc);
        faultRetryText = view.findViewById(R.id.tv_fault_retry);
        volumeBarsView = view.findViewById(R.id.iv_audio_volume_view);
        remoteVideoContainer = view.findViewById(R.id.fl_camera_mode_avatar);
        muteVoiceBtn = view.findViewById(R.id.mute_voice_btn);
        muteCameraBtn = view.findViewById(R.id.mute_camera_btn);
        cameraSwitchBtn = view.findViewById(R.id.camera_switch_btn);
        enterEditBtn = view.findViewById(R.id.enter_edit_btn);
        enterSettingBtn = view.findViewById(R.id.enter_setting_btn);
        hangupBtn = view.findViewById(R.id.hangup_btn);

        muteVoiceBtn.setOnClickListener(v -> clickVoiceMute());
        muteCameraBtn.setOnClickListener(v -> clickCameraButton());
        cameraSwitchBtn.setOnClickListener(v -> clickCameraSwitch());
        enterEditBtn.setOnClickListener(v -> clickEnterEdit());
        enterSettingBtn.setOnClickListener(v -> clickEnterSetting());
        hangupBtn.setOnClickListener(v -> clickHangup());
        faultRetryText.setOnClickListener(v -> {
            if (eventHandler != null) {
                eventHandler.onRetryRequested();
            }
        });
        if (eventHandler != null) {
            eventHandler.setRemoteVideoContainer(remoteVideoContainer);
        }
        rootView = view;
        refreshButtons();
        updateCallStatus(callStatus.getCallStatus(), errorCode, errorMsg);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkCallPermissions();
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    public final String[] callPermissions() {
        return cameraOn ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /** Starts the call when its permissions are held, asks for them otherwise. */
    public final void checkCallPermissions() {
        String[] permissions = callPermissions();
        if (EasyPermissions.hasPermissions(requireContext(), permissions)) {
            if (eventHandler != null) {
                eventHandler.onHangupClicked();
            }
        } else {
            int rationale = cameraOn ? R.string.request_video_mode_permissions_msg : R.string.request_audio_mode_permissions_msg;
            EasyPermissions.requestPermissions(this, getString(rationale), RC_CALL_PERMISSIONS, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RC_CALL_PERMISSIONS && EasyPermissions.hasPermissions(requireContext(), callPermissions())) {
            if (eventHandler != null) {
                eventHandler.onHangupClicked();
            }
        } else if (requestCode == RC_CAMERA_PERMISSION) {
            clickCameraButton();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode != RC_CALL_PERMISSIONS) {
            return;
        }
        int message = cameraOn ? R.string.request_video_mode_permissions_denied_msg : R.string.request_audio_mode_permissions_denied_msg;
        updateCallStatus(CallStatus.STATUS_FAILED, "permission", getString(message));
    }

    public void setLiveChatData(LiveChatData liveChatData) {
        this.liveChatData = liveChatData;
    }

    public void setCameraOn(boolean on) {
        cameraOn = on;
        refreshButtons();
    }

    public void setMicOn(boolean on) {
        micOn = on;
        refreshButtons();
    }

    public void setEnterEditVisibility(boolean visible) {
        enterEditVisible = visible;
        refreshButtons();
    }

    public void setDigitalHumanReady(boolean ready) {
        digitalHumanReady = ready;
        refreshButtons();
    }

    public final void refreshButtons() {
        if (rootView == null) {
            return;
        }
        muteVoiceBtn.setState(micOn ? XVoiceMuteView.MicState.MIC_ON : XVoiceMuteView.MicState.MIC_OFF);
        muteCameraBtn.setState(cameraOn ? XCameraMuteView.CameraMuteState.CAMERA_ON : XCameraMuteView.CameraMuteState.CAMERA_OFF);
        cameraSwitchBtn.setVisibility(cameraOn ? View.VISIBLE : View.GONE);
        enterEditBtn.setVisibility(enterEditVisible ? View.VISIBLE : View.GONE);
        remoteVideoContainer.setVisibility(digitalHumanReady ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 1 connecting, 2 connected, 3 the user speaks, 4 the user is muted, 5 the agent speaks, 99 failed
     * with the reason and a retry.
     */
    public void updateCallStatus(int status, String errorCode, String errorMsg) {
        callStatus.setCallStatus(status);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        if (rootView == null) {
            return;
        }
        faultLayout.setVisibility(callStatus.isFailed() ? View.VISIBLE : View.GONE);
        playStatusText.setVisibility(callStatus.isFailed() ? View.GONE : View.VISIBLE);
        if (callStatus.isConnecting()) {
            playStatusText.setText("连接中...");
        } else if (callStatus.isConnected()) {
            playStatusText.setText("你可以开始说话");
        } else if (callStatus.isLocalSpeaking()) {
            playStatusText.setText("正在听...");
        } else if (callStatus.isLocalSilence()) {
            playStatusText.setText("你已静音");
        } else if (callStatus.isRemoteSpeaking()) {
            playStatusText.setText("说话或点击打断");
        } else if (callStatus.isFailed()) {
            faultDescText.setText(TextUtils.isEmpty(errorMsg) || TextUtils.isDigitsOnly(errorMsg) ? "连接失败，请重试" : errorMsg);
        }
    }

    /** The local user's volume ("0") moves the bars. */
    public void updateUserVolume(String userId, int volume) {
        if ("0".equals(userId) && volumeBarsView != null) {
            volumeBarsView.setVolume(volume);
        }
    }

    public void clickVoiceMute() {
        micOn = !micOn;
        refreshButtons();
        if (eventHandler != null) {
            eventHandler.onMuteVoiceChanged(micOn);
        }
    }

    public void clickCameraButton() {
        cameraOn = !cameraOn;
        if (cameraOn && !EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            cameraOn = false;
            EasyPermissions.requestPermissions(this, getString(R.string.request_camera_permission_msg),
                    RC_CAMERA_PERMISSION, Manifest.permission.CAMERA);
            return;
        }
        refreshButtons();
        if (eventHandler != null) {
            eventHandler.onVideoModeChanged(cameraOn);
        }
    }

    public void clickCameraSwitch() {
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).rtcEngine != null) {
            ((MainActivity) getActivity()).rtcEngine.switchCamera();
        }
    }

    /** Opens the picture editor over the video, or closes it. */
    public void clickEnterEdit() {
        if (eventHandler == null) {
            return;
        }
        if (editing) {
            editing = false;
            eventHandler.hideVideoControls(!micOn);
        } else if (enterEditVisible) {
            editing = true;
            eventHandler.onVideoModeEntered(!micOn);
        }
    }

    public void clickEnterSetting() {
        startActivity(new Intent(requireContext(), Video4oSettingActivity.class));
    }

    public void clickHangup() {
        if (eventHandler != null) {
            eventHandler.onExitRequested();
        }
    }
}

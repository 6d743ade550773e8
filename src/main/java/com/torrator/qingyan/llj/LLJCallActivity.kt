/*
 * Runs a voice call with a streamed digital human. A looping background video, picked by time of
 * day, plays behind the controls, and the user holds a button to talk while the view model's flows
 * deliver responses, listening state, events and mode. handleStreamData takes the stream reply; on
 * code 0 it calls onLoginResult, which creates the RTC engine and joins the channel, and the join
 * and remote-user callbacks then publish audio and start the call clock. roomEngine is the shared
 * state that isInCall, getRoomId and the mute helpers read; destroy() leaves the channel and
 * clears it. finish() hands the caller the elapsed call time and a flag that onUserOffline clears.
 */
package com.torrator.qingyan.llj

import app.ui.info.InfoListAdapter
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Resources
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.util.ActionSheet
import app.util.Analytics
import app.util.AppConfig
import app.util.AppContext
import app.util.AppUtils
import app.util.DateUtils
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.expandTouchArea
import app.util.hide
import app.util.loadWebpInto
import app.util.show
import app.util.throttleClick
import to.BgmPlayViewModel
import app.agora.LLJAgoraEventHandler
import com.bumptech.glide.Glide
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.agent.LLJStreamResponse
import com.torrator.qingyan.call.CallMode
import com.torrator.qingyan.core.widget.dialog.PermissionsDescriptionDialogFragment
import app.binding.CallBinding
import app.dialog.CustomDialog
import io.agora.base.internal.ContextUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import logging.Logger2
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import app.agora.AgoraRtcEngine
import app.agora.EngineApi
import app.home.DeviceUtils
import app.home.NetworkUtils
import app.home.PlayerFactory
import app.home.ScreenUtils

/**
 * The activity is its own RTC event handler, since onLoginResult passes `this` into
 * roomEngine.init. It is also the EasyPermissions callback target, through
 * onRequestPermissionsResult.
 */
class LLJCallActivity : BaseActivity(), LLJAgoraEventHandler, EasyPermissions.PermissionCallbacks {
  companion object {
    private const val TAG = "LLJCallActivity"
    /**
     * Request code for the microphone request built in startAudioInputIfReady. onPermissionsDenied
     * matches on it.
     */
    private const val RC_CAMERA_PERMISSION = 1001
  }

  lateinit var binding: CallBinding

  lateinit var viewModel: LLJCallViewModel

  private lateinit var playViewModel: BgmPlayViewModel

  /**
   * Holds the explanation dialog shown before the system prompt. Every permission result dismisses
   * it and sets it back to null.
   */
  private var cameraPermissionDialog: PermissionsDescriptionDialogFragment? = null

  /**
   * Set when the remote user comes online. While it is still 0, finish and onUserOffline report a
   * call time of 0.
   */
  private var callStartTime: Long = 0

  /**
   * When non-null, finish reports this value instead of computing the elapsed time itself.
   * onUserOffline sets it before finishing.
   */
  private var timeOnOverride: Long? = null

  private var roomEngine: EngineApi? = null

  /**
   * The code sets this to 1 before creating the engine, to 2 after a successful join and back to 0
   * when the join fails. onLoginResult stops while it is 1, and handleCallState compares it with
   * 3.
   */
  private var mCallingState: Int = 0
  private var joinTime: Long = 0

  /**
   * Read once in onCreate. It decides whether the subtitle adapter exists and whether logDebugInfo
   * does anything.
   */
  private var enableSubTitles: Boolean = false

  var subtitleAdapter: InfoListAdapter? = null

  /**
   * Mirrors the latest modeFlow value. It holds 1 until the first emission.
   */
  var currentMode = 1


  private var debugInfoJob: Job? = null

  /**
   * Assigned on each press. If it is still active at ACTION_UP, the press counts as too short: a
   * tip is shown and the job is cancelled.
   */
  var voiceInputJob: Job? = null
  private var toastJob: Job? = null

  private var player: ExoPlayer? = null

  /**
   * Counts restarts after decoding errors, and STATE_READY resets it. getAndIncrement compares the
   * old value, so the values 0, 1 and 2 each retry and 3 stops, which allows three restarts.
   */
  private val retryCount = AtomicInteger(0)

  /**
   * The local video uri loaded most recently. switchPlaybackByTime compares against it so it can
   * skip reloading when the time-of-day bucket has not changed.
   */
  private var currentUri: Uri? = null

  private var currentTime: DateUtils.TimeOfDay? = null

  /**
   * Stays true unless onUserOffline ends the call. It is returned as "quit_active".
   */
  private var quitActive = true


  override fun finish() {
    // For example, callStartTime 10_000 and a current time of 70_000 give 60_000 ms. Without a
    // remote join the value is 0.
    val time = timeOnOverride
      ?: if (callStartTime != 0L) System.currentTimeMillis() - callStartTime else 0L
    val intent = Intent()
    intent.putExtra("call_time", time)
    intent.putExtra("quit_active", quitActive)
    setResult(RESULT_OK, intent)
    super.finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    WindowUtils.setTransparentStatusBar(window)
    super.onCreate(savedInstanceState)
    binding = CallBinding.inflate(layoutInflater)
    // Both view models must exist before initView and initListener, which call playViewModel and
    // collect viewModel flows.
    viewModel = ViewModelProvider(this)[LLJCallViewModel::class.java]
    playViewModel = ViewModelProvider(this)[BgmPlayViewModel::class.java]
    setContentView(binding.root)
    enableSubTitles = AppConfig.getInstance().isFeatureEnabled(this)
    initView()
    initListener()
    playViewModel.fetchBgmList()

    // The fetch runs one second after creation. Because it is launched in lifecycleScope, it never
    // runs if the activity is destroyed first.
    lifecycleScope.launch {
      delay(1000L)
      viewModel.fetchLatestConversation()
    }
  }


  private fun initView() {
    // setupPlayer has to run first, because it creates the player that the PlayerView and the
    // lifecycle methods use.
    setupPlayer()

    binding.ivMusicSwitch.expandTouchArea(20f)
    Glide.with(this)
      .load(R.raw.music_anim)
      .into(binding.ivMusicAnim)
    Glide.with(this)
      .load(R.drawable.icon_llj_call_retry_loading)
      .into(binding.ivInitLoading)

    // post waits until layout is done, so root width and height are measured and not 0. For
    // example, a rect of left 0, top 200, right 1080 and bottom 1800 gives a region 1080 wide and
    // 1600 high.
    binding.radioClickRegion.post {
      val screenWidth = binding.root.width
      val videoRect = playViewModel.computeVideoRect(screenWidth, binding.root.height)
      // 设置 radioClickRegion 的布局参数，使其包围 PlayerView 显示的部分
      val layoutParams = binding.radioClickRegion.layoutParams as ViewGroup.MarginLayoutParams
      layoutParams.marginStart = videoRect.left.toInt()
      layoutParams.topMargin = videoRect.top.toInt()
      layoutParams.width = (videoRect.right - videoRect.left).toInt()
      layoutParams.height = (videoRect.bottom - videoRect.top).toInt()
      binding.radioClickRegion.layoutParams = layoutParams

    }

    val params = binding.topGuideView.layoutParams as ViewGroup.MarginLayoutParams
    // The status bar is made transparent in onCreate, so the guide view is pushed down by its
    // height.
    params.topMargin = ScreenUtils.getStatusBarHeight(this)
    binding.topGuideView.layoutParams = params

    // 根据是否启用功能来初始化 RecyclerView
    if (enableSubTitles) {
      subtitleAdapter = InfoListAdapter(this)
      binding.debugView.adapter = subtitleAdapter
    }
    binding.debugView.visibility = if (enableSubTitles) View.VISIBLE else View.GONE
  }

  override fun onDestroy() {
    Logger2.i(TAG, "onDestroy")
    playViewModel.release()

    debugInfoJob?.cancel()
    // The player is released before the call is torn down. releasePlayer needs player to be
    // non-null, and this is the only place that calls it.
    releasePlayer()
    // The digital human is exited while the engine still holds the room id. destroy() below leaves
    // the channel and clears roomEngine.
    if (isInCall()) {
      viewModel.exitDigitalHuman(roomEngine?.getRoomId())
    }
    destroy()
    ContextUtils.uninitialize()
    super.onDestroy()
  }

  override fun onPause() {
    // Only playWhenReady changes, so the prepared media and its position stay, and onResume
    // continues from there.
    player?.playWhenReady = false
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    player?.playWhenReady = true
  }

  private fun initListener() {
    // Returning false on ACTION_DOWN while offline leaves the press unconsumed by this listener.
    // Every other event returns true, so UP and CANCEL arrive after a handled DOWN.
    binding.viewVoiceInput.setOnTouchListener { _, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          AppUtils.vibrate(AppContext.getInstance().context)
          if (!NetworkUtils.isNetworkConnected(this)) {
            binding.tvToast.text = getString(R.string.llj_call_no_internet_tips)
            binding.tvToast.show()
            hideToastLater()
            return@setOnTouchListener false
          }
          binding.voiceStatic.hide()
          binding.voiceAnim.show()
          binding.tvToast.hide()
          toastJob?.cancel()
          binding.llRecord.alpha = 0.6f
          // lifecycleScope runs on the main thread, so the permission check and startListening run
          // there.
          voiceInputJob = lifecycleScope.launch {
            startAudioInputIfReady()
          }
        }

        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          Analytics.getInstance().trackClickWithParams(
            "celebrity",
            mapOf("ct" to "audio_send", "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent))
          )
          binding.voiceStatic.show()
          binding.voiceAnim.hide()
          binding.llRecord.alpha = 1.0f
          if (voiceInputJob?.isActive == true) {
            binding.tvToast.text = "你说话时间有点短了吧"
            binding.tvToast.show()
            hideToastLater()
            voiceInputJob?.cancel()
          }
          // Called on every release, even when the permission path meant startListening never ran.
          viewModel.stopListening()
        }
      }
      true
    }

    binding.ivQuit.throttleClick {
      Analytics.getInstance()
        .trackClickWithParams("celebrity", mapOf("ct" to "audio_exit_click", "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent)))
      finish()
    }
    binding.ivMusicSwitch.throttleClick {
      // isPlaying is the state before the click. The icon switches to the opposite state, and
      // analytics logs "off" when music had been playing.
      val isPlaying = AppConfig.getInstance().isMusicPlaying()
      setMusicIcon(!isPlaying)
      playViewModel.setPlayEnabled(isPlaying)
      Analytics.getInstance().trackClickWithParams(
        "celebrity",
        mapOf("ct" to "bgm_btn_click", "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent), "ctvl" to if (isPlaying) "off" else "on")
      )
    }
    // The region reacts only while music plays. Returning false otherwise lets touches pass
    // through. DOWN shows a ripple at the touch point, and UP moves to the next track, logged as
    // for example "bgm2" when playNext returns 2.
    binding.radioClickRegion.setOnTouchListener { _, event ->
      val isPlaying = AppConfig.getInstance().isMusicPlaying()
      if (!isPlaying) {
        return@setOnTouchListener false
      }
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          showWaterAnimAt(event.rawX, event.rawY)
        }

        MotionEvent.ACTION_UP -> {
          val index = playViewModel.playNext()
          Analytics.getInstance().trackClickWithParams(
            "celebrity",
            mapOf("ct" to "bgm_switch_click", "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent), "ctvl" to "bgm$index")
          )
        }
      }
      return@setOnTouchListener true
    }

    binding.tvRetry.throttleClick {
      // When offline, it shows "connecting" briefly and then the no-internet error instead of
      // retrying.
      if (!NetworkUtils.isNetworkConnected(this)) {
        showNoInternetRetry()
        return@throttleClick
      }
      Analytics.getInstance().trackClickWithParams(
        "celebrity",
        mapOf("ct" to "audio_retry_click", "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent))
      )
      retryConnect()
    }

    lifecycleScope.launch {
      supervisorScope {
        viewModel.volumeFlow.collect {
          // Levels under 5 are treated as a factor of 0.5, and higher ones are scaled by 255. For
          // example, 3 gives 0.58, 128 gives about 0.58, and 255 gives 1.08, which is capped to
          // 1.0.
          val factor = if (it < 5) 0.5f else it.toFloat() / 255
          val startPosition = 0.08f
          var volume = startPosition + factor
          if (volume > 1.0f) {
            volume = 1.0f
          }
          animatePlaybackSpeed(volume)
        }
      }
    }

    lifecycleScope.launch {
      // collectLatest cancels runResponse for an older item as soon as a newer result arrives.
      viewModel.resultFlow.collectLatest {
        runResponse(this@LLJCallActivity, it)
      }
    }

    lifecycleScope.launch {
      viewModel.listeningStateFlow.collectLatest { runStateUpdate(this@LLJCallActivity, it) }
    }

    lifecycleScope.launch {
      viewModel.eventFlow.collect(CallStateListener(this@LLJCallActivity))
    }

    lifecycleScope.launch {
      viewModel.modeFlow.collect {
        currentMode = it
      }
    }
  }

  override fun getRoomId(): String {
    // Without an engine this gives an empty string, and startListening receives that.
    return roomEngine?.getRoomId() ?: ""
  }

  /**
   * With the permission granted, local RTC audio is disabled through setMicMuted(true) before the
   * view model starts listening. Otherwise the explanation dialog appears only when the permission
   * was never denied before, and then the system request follows. onPermissionsGranted does
   * nothing, so the user must press again after granting.
   */
  fun startAudioInputIfReady() {
    Analytics.getInstance().trackClickWithParams(
      "celebrity",
      mapOf("ct" to "audio_input_press", "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent))
    )
    val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    if (EasyPermissions.hasPermissions(this, *permissions)) {
      setMicMuted(true)
      viewModel.startListening(getRoomId())
    } else {
      if (!EasyPermissions.somePermissionDenied(this, *permissions)) {
        cameraPermissionDialog = PermissionsDescriptionDialogFragment.showInManager(
          supportFragmentManager,
          "麦克风权限使用说明",
          "请授权麦克风权限，以便使用语音功能",
          "tag_audio_permission_info"
        )
      }
      val request = PermissionRequest.Builder(
        this,
        RC_CAMERA_PERMISSION,
        *permissions
      )
        .setRationale("请授权麦克风权限，以便使用语音功能")
        .setTheme(com.torrator.qingyan.core.widget.R.style.PermissionRationTheme_AlertDialog)
        .build()
      EasyPermissions.requestPermissions(request)
    }
  }

  override fun setMicMuted(mute: Boolean) {
    // Acts only while the engine is in a channel. mute = true calls enableLocalAudio(false).
    roomEngine?.let {
      if (it.isInChannel())
        it.enableLocalAudio(!mute, null)
    }
  }

  override fun setLocalAudioMuted(muted: Boolean) {
    // Unlike setMicMuted, this forwards to the engine without checking the channel.
    roomEngine?.muteLocalAudio(muted, null)
  }


  private fun setupPlayer() {
    currentTime = DateUtils.currentTimeOfDay()
    // Anything other than MORNING or AFTERNOON, including a null time, falls through to the night
    // clip. switchPlaybackByTime uses the same buckets.
    val videoUri = when (currentTime) {
      DateUtils.TimeOfDay.MORNING -> {
        Uri.parse("android.resource://${packageName}/${R.raw.llj_morning}")
      }

      DateUtils.TimeOfDay.AFTERNOON -> {
        Uri.parse("android.resource://${packageName}/${R.raw.llj_afternoon}")
      }

      else -> {
        Uri.parse("android.resource://${packageName}/${R.raw.llj_night}")
      }
    }
    currentUri = videoUri
    binding.playerView.setShowPreviousButton(false)
    binding.playerView.setShowNextButton(false)
    binding.playerView.setShowFastForwardButton(false)
    binding.playerView.setShowRewindButton(false)
    binding.playerView.setUseController(false)
    binding.playerView.setFullscreenButtonClickListener {
    }
    binding.playerView.findViewById<View>(androidx.media3.ui.R.id.exo_settings).visibility = View.GONE

    player = PlayerFactory.createExoPlayer(this, false)
    binding.playerView.player = player
    // REPEAT_MODE_ONE loops the single background clip without end.
    player?.repeatMode = Player.REPEAT_MODE_ONE
    setMediaUri(videoUri)
    player?.addListener(object : Player.Listener {
      override fun onPlaybackStateChanged(playbackState: Int) {
        Logger2.i(TAG, "onPlaybackStateChanged current state is:$playbackState")
        when (playbackState) {
          Player.STATE_READY -> {
            val isPlaying = AppConfig.getInstance().isMusicPlaying()
            // Once the video is ready, the music icon is synced to the stored music state and the
            // retry budget is restored.
            setMusicIcon(isPlaying)
            retryCount.set(0)
          }
        }
      }

      //播放失败的时候重新播放的
      override fun onPlayerError(error: PlaybackException) {
        Logger2.e(
          TAG,
          "播放失败:${error.message} 当前状态:${player?.playbackState ?: "null"}",
          error
        )
        // Only decoder failures restart playback: the decoding error code or a codec exception as
        // the cause. Other errors are only logged.
        if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
          error.cause is MediaCodec.CodecException || error.cause is MediaCodecDecoderException
        ) {
          if (retryCount.getAndIncrement() < 3) {
            Logger2.e(TAG, "播放失败，重试中", error)
            player?.stop()
            // The retry rebuilds the source with the uri from setup, through setMediaUri, so the
            // device-model rule applies again.
            setMediaUri(videoUri)
            player?.prepare()
            player?.playWhenReady = true
          } else {
            // 达到最大重试次数，记录日志或采取其他措施
            Logger2.e(TAG, "已达到最大重试次数，停止重试", error)
          }
        } else {
          // 记录其他类型的错误
          Logger2.e(TAG, "播放失败，但未命中重试条件", error)
        }
      }
    })
    // prepare runs after the listener is attached, so errors during the first load reach
    // onPlayerError.
    player?.prepare()
  }

  /**
   * On device models flagged by DeviceUtils, this plays a remote video instead of the local
   * resource, and the uri argument is ignored. The remote choice follows the currentTime field,
   * which setupPlayer and switchPlaybackByTime assign. Any time other than AFTERNOON or EVENING
   * uses the first URL.
   */
  private fun setMediaUri(uri: Uri) {
    if (DeviceUtils.isHuaweiSpecialModel()) {
      var remoteUrl =
        "https://cdn.example/video/82/82d7867c43.mp4"
      when (currentTime) {
        DateUtils.TimeOfDay.AFTERNOON -> {
          remoteUrl =
            "https://cdn.example/video/4d/4d7c861ce5.mp4"
        }

        DateUtils.TimeOfDay.EVENING -> {
          remoteUrl =
            "https://cdn.example/video/f5/f53360b772.mp4"
        }

        else -> {

        }
      }
      val mediaItem = MediaItem.fromUri(
        remoteUrl
      )
      player?.setMediaItem(mediaItem)
    } else {
      val mediaSource = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(this))
        .createMediaSource(MediaItem.fromUri(uri))
      player?.setMediaSource(mediaSource)
    }
  }

  private fun releasePlayer() {
    Logger2.d(TAG, "release player")
    player!!.release()
    player = null
  }

  private fun setMusicIcon(isOn: Boolean) {
    if (isOn) {
      binding.ivMusicSwitch.setImageResource(R.drawable.icon_llj_music_play)
      binding.ivMusicAnim.show()
    } else {
      binding.ivMusicSwitch.setImageResource(R.drawable.icon_llj_music_play_forbid)
      binding.ivMusicAnim.hide()
    }
  }

  /**
   * The view changes are launched in lifecycleScope, whose dispatcher is the main thread, so they
   * run there whichever thread calls this.
   */
  override fun showConnectedUi() {
    Analytics.getInstance().trackPageView(
      "celebrity",
      mapOf(
        "ct" to "room_status_pop",
        "ctvl" to "success",
        "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent)
      )
    )
    lifecycleScope.launch {
      binding.tvError.hide()
      binding.viewTipsArea.alpha = 1.0f
      binding.viewVoiceInput.show()
      binding.ivInitLoading.hide()
      binding.ivRecording.show()
      binding.tvRecording.text = getString(R.string.voice_btn_speak_text)
    }
  }

  /**
   * Puts the voice controls back in their idle look and hides the input, which leaves tvRetry as
   * the only action.
   */
  fun showErrorText(text: String) {
    binding.viewTipsArea.alpha = 0f
    binding.ivInitLoading.hide()
    binding.tvRecording.hide()
    binding.ivRecording.hide()
    binding.tvError.show()
    binding.tvError.text = text
    binding.tvRetry.show()
    binding.tvToast.hide()
    binding.voiceStatic.show()
    binding.voiceAnim.hide()
    binding.llRecord.alpha = 1.0f
    binding.viewVoiceInput.hide()
  }

  /**
   * Cancelling the previous job gives each new toast its full 3 seconds instead of hiding early.
   */
  fun hideToastLater() {
    toastJob?.cancel()
    toastJob = lifecycleScope.launch {
      delay(3000L)
      binding.tvToast.hide()
    }
  }

  /**
   * Shows the connecting state for 2 seconds before the error, so a retry while offline still
   * gives visible feedback.
   */
  private fun showNoInternetRetry() {
    lifecycleScope.launch {
      binding.tvError.hide()
      binding.tvRetry.hide()
      binding.ivInitLoading.show()
      binding.tvRecording.show()
      binding.tvRecording.text = getString(R.string.connecting)
      delay(2000)
      showErrorText(getString(R.string.llj_call_no_internet_tips))
    }
  }

  /**
   * Reloads the background video if the time bucket has changed. Without a room id, it hides the
   * error through handleCallState(1, ...) and sends a new stream request, whose reply reaches
   * handleStreamData. With a room id, it exits the digital human with the true flag. destroy()
   * runs on both paths after the request is made.
   */
  override fun retryConnect() {
    switchPlaybackByTime()
    binding.tvError.hide()
    binding.tvRetry.hide()
    binding.ivInitLoading.show()
    binding.tvRecording.show()
    binding.tvRecording.text = getString(R.string.connecting)
    val roomId = roomEngine?.getRoomId()
    if (roomId.isNullOrEmpty()) {
      handleCallState(1, "", "")
      viewModel.sendStreamRequest("", isVoice = true, emitStreamError = true)
    } else {
      viewModel.exitDigitalHuman(roomEngine?.getRoomId(), true)
    }
    destroy()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray,
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    dismissCameraPermissionInfoDialog()
    // EasyPermissions sends the result on to onPermissionsGranted or onPermissionsDenied.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
  }

  override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
    // For this request code, a dialog offers to open the app settings. Both buttons first dismiss
    // the explanation dialog.
    if (requestCode == RC_CAMERA_PERMISSION) {
      CustomDialog(this).build().reset()
        .setTitle("麦克风权限未开启")
        .setMessage("请授权麦克风权限，以便使用语音功能")
        .setNegativeButton("取消", R.color.phone_code_resend) {
          dismissCameraPermissionInfoDialog()
        }
        .setPositiveButton("去打开", R.color.phone_code_resend) {
          dismissCameraPermissionInfoDialog()
          ActionSheet(this).openAppSettings()
        }.show()
    }
  }

  private fun dismissCameraPermissionInfoDialog() {
    cameraPermissionDialog?.dismiss()
    cameraPermissionDialog = null
  }

  override fun onUserOffline(uid: String) {
    logDebugInfo("on user offline: $uid")
    // The remote video is unbound and the call state is reported before the elapsed time is fixed
    // and the activity finishes with quitActive false.
    removeRemoteUser(uid)
    handleCallState(99, "business", "error_1006")
    timeOnOverride =
      if (callStartTime == 0L) 0L else System.currentTimeMillis() - callStartTime
    quitActive = false
    finish()
  }

  override fun isInCall(): Boolean {
    // This is false when roomEngine is null, including after destroy().
    return roomEngine?.isInChannel() == true
  }

  /**
   * The channel is left before the engine is destroyed. Clearing the field makes isInCall() false
   * and turns the later roomEngine calls into no-ops.
   */
  override fun destroy() {
    roomEngine?.leaveChannel()
    roomEngine?.destroy()
    roomEngine = null
  }

  override fun handleCallState(state: Int, erdt: String, extra: String) {
    Logger2.d(TAG, "XRtcEngineImpl, activity  onCallStatusChanged called, callStatus:$state")
    // An incoming 99 finishes the activity only when mCallingState is 3. State 1 just hides the
    // error text, and other states change nothing here.
    if (mCallingState == 3 && state == 99) {
      finish()
      return
    }
    lifecycleScope.launch {
      if (state == 1) {
        binding.tvError.hide()
      }
    }
  }

  /** A call state from the digital human's exit and retry, with its error tip. */
  fun handleStatus(state: Int, erdt: String, extra: String) {
    handleCallState(state, erdt, extra)
    // showErrorTips receives the state and extra along with this activity.
    showErrorTips(state, extra, this)
  }

  /** Shows the speaking animation while recording, the still icon otherwise. */
  fun setRecording(recording: Boolean) {
    if (recording) {
      binding.voiceStatic.hide()
      binding.voiceAnim.show()
    } else {
      binding.voiceStatic.show()
      binding.voiceAnim.hide()
    }
  }

  override fun onDebugInfo(info: String) {
    Logger2.d(TAG, "onDebugInfo: $info")
    // Logged every time, but shown in the subtitle list only when subtitles are enabled.
    logDebugInfo(info)
  }

  override fun onEventMessage(message: String?) {
  }

  override fun onUserStateChanged(userId: String, state: Int) {
  }

  override fun onJoinChannelResult(result: Int, channel: String, userId: String, elapsed: Int) {
    logDebugInfo("onJoinChannelResult result=$result,channel=$channel,userId=$userId,elapsed=$elapsed")
    // Only result 0 counts as joined. Other results are logged and change no state.
    if (result == 0) {
      joinTime = System.currentTimeMillis()
      mCallingState = 2
      // destroy() may have cleared the engine between joinChannel and this callback. In that case
      // nothing is published.
      if (roomEngine == null) {
        return
      }
      // With false, subscribeLastUser returns before binding any view. Remote video is bound later
      // from onUserMuted.
      subscribeLastUser(false)
      roomEngine?.startPublish(false, true, null)
      setLocalAudioMuted(false)
    }
  }

  override fun onRemoteUserOnLine(uid: String, elapsed: Int) {
    Logger2.i(TAG, "digital human joined room time: ${System.currentTimeMillis()}")
    Logger2.i(TAG, "onRemoteUserOnLineNotify uid:$uid, elapsed:$elapsed")
    // This starts the call clock that finish and onUserOffline measure from. A second online event
    // resets it.
    callStartTime = System.currentTimeMillis()
    logDebugInfo("on user online: $uid")
  }

  override fun onLoginResult(
    uid: String?,
    channelId: String?,
    token: String?,
    mode: CallMode?
  ) {
    // uid carries the room id, because handleStreamData passes room_id here and the user id as
    // channelId. The checks run in order: a missing token stops, the same room already joined
    // stops, a different joined room has its engine destroyed, and a join already in progress
    // stops.
    if (token.isNullOrEmpty()) {
      Logger2.d(TAG, "onLoginResult token is empty")
      return
    }
    if (roomEngine != null && isInRoom(uid)) {
      Logger2.d(TAG, "onLoginResult had in room")
      return
    }

    if (roomEngine != null && isInCall()) {
      if (roomEngine?.getRoomId() != uid) {
        Logger2.d(TAG, "onLoginResult in last room need destroy")
        roomEngine?.destroy()
      }
    }
    if (mCallingState == 1) {
      Logger2.d(TAG, "onLoginResult mCallingState is calling")
      return
    }

    mCallingState = 1
    // A fresh engine is created for each join. init receives this activity both as the context and
    // as the event handler.
    roomEngine = AgoraRtcEngine.create()

    roomEngine?.init(this, this, true)

    Logger2.i(TAG, "try join room time: ${System.currentTimeMillis()}")

    roomEngine?.joinChannel(uid, channelId, token, false, false) { code, _ ->
      if (code != 0) {
        Logger2.d(TAG, "failed to join RTCEngine.code:$code")
        // A failed join resets the state to 0, so a later login is not blocked by the in-progress
        // check.
        mCallingState = 0
      }
    }
  }

  private fun isInRoom(uid: String?): Boolean {
    // True only when the engine's room id equals uid and it is still in the channel.
    return roomEngine?.getRoomId() == uid && roomEngine?.isInChannel() == true
  }

  override fun onUserMuted(uid: String, muted: Boolean) {
    // muted = true binds the newest remote user's video. false unbinds the given uid.
    if (muted) {
      subscribeLastUser(true)
    } else {
      removeRemoteUser(uid)
    }
  }

  override fun onLeaveChannelResult(result: Int) {
    ToastUtils.showToastAsync("离房了")
    Logger2.d(TAG, "onLeaveChannelResult called, result:$result")
  }

  private fun removeRemoteUser(uid: String) {
    roomEngine?.bindVideoView(uid, null, false, false)
  }

  /**
   * Walks the user list from the end and binds the first id that is not the local user into
   * viewTipsArea, then stops. For example, [self, A, B] binds B, and [A, self] binds A.
   */
  private fun subscribeLastUser(isRemote: Boolean) {
    val engine = roomEngine ?: return
    if (!isRemote) {
      return
    }
    val selfId = engine.getLocalUserId()
    val videoUserList = roomEngine?.getUserIds() ?: emptyList()
    // 从最后加入的用户开始，跳过自己
    for (i in videoUserList.size - 1 downTo 0) {
      val user = videoUserList[i]
      if (selfId == user) {
        continue
      }
      roomEngine?.bindVideoView(user, binding.viewTipsArea, true, false)
      break
    }
  }

  fun handleStreamData(response: LLJStreamResponse) {
    val timestamp = System.currentTimeMillis()
    Logger2.i(TAG, "handleStreamData time: $timestamp")
    val hit = response.hit_activity_keyword == true
    // A keyword hit shows the lottery animation and hides it after 3 seconds, apart from the
    // connection handling below.
    if (hit) {
      Analytics.getInstance().trackPageView(
        "celebrity",
        mapOf("ct" to "llj_card_pop", "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent), "pds" to "audio_room")
      )
      binding.ivLotteryAnim.apply {
        val uri =
          Uri.parse("android.resource://${packageName}/${R.raw.icon_llj_lottery_time_add}")
        loadWebpInto(uri)
      }
      lifecycleScope.launch {
        delay(3000L)
        binding.ivLotteryAnim.hide()
      }
    }
    val code = response.digital_human_info?.code
    // A null digital_human_info or null code fails this check and falls into the generic error
    // branch after destroy().
    if (code == 0) {
      val data = response.digital_human_info
      val param = data?.client_connection_helper_param
      onLoginResult(
        data?.room_id,
        param?.user_id,
        param?.token,
        CallMode.Audio
      )
    } else {
      destroy()
      when (code) {
        // 50005 and 50006 get their own analytics value and message. Every other code gets "fail"
        // and the common error tip.
        50005 -> {
          Analytics.getInstance().trackPageView(
            "celebrity",
            mapOf(
              "ct" to "room_status_pop",
              "ctvl" to "overload",
              "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent)
            )
          )
          showErrorText(getString(R.string.llj_call_error_concurrency_overload))
        }

        50006 -> {
          Analytics.getInstance().trackPageView(
            "celebrity",
            mapOf(
              "ct" to "room_status_pop",
              "ctvl" to "multi",
              "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent)
            )
          )
          showErrorText(getString(R.string.llj_call_error_multi_device_login))
        }

        else -> {
          Analytics.getInstance().trackPageView(
            "celebrity",
            mapOf(
              "ct" to "room_status_pop",
              "ctvl" to "fail",
              "asid" to AgentIdProvider.getAgentId(AgentKind.LLJAgent)
            )
          )
          showErrorText(getString(R.string.llj_call_common_error_tips))
        }
      }
    }
  }

  fun animatePlaybackSpeed(targetSpeed: Float) {
    // Each call starts a 200 ms animator from the animation's current speed, so the speed moves
    // toward the newest volume.
    val animator = ValueAnimator.ofFloat(binding.voiceAnim.speed, targetSpeed)
    animator.duration = 200 // 200ms
    animator.addUpdateListener { animation ->
      binding.voiceAnim.speed = animation.animatedValue as Float
    }
    animator.start()
  }


  private fun showWaterAnimAt(rawX: Float, rawY: Float) {
    val waterAnim = binding.waterAnim
    val parentLocation = IntArray(2)
    binding.root.getLocationOnScreen(parentLocation) // 获取waterAnim的父容器在屏幕中的位置

    // Raw screen coordinates are turned into root-relative ones. For example, rawX 500 with the
    // root at screen x 0 and 150 px for 50 dp (density 3) gives a leftMargin of 425, which centers
    // the ripple on the touch.
    val xInParent = rawX - parentLocation[0]
    val yInParent = rawY - parentLocation[1]
    val sizeInDp = 50f  // this should be in dp
    val sizeDpInPx = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      sizeInDp,
      Resources.getSystem().displayMetrics
    ).toInt()

    val params = waterAnim.layoutParams as ConstraintLayout.LayoutParams
    params.leftMargin = (xInParent - sizeDpInPx / 2).toInt()
    params.topMargin = (yInParent - sizeDpInPx / 2).toInt()
    waterAnim.layoutParams = params
    waterAnim.visibility = View.VISIBLE
    // Listeners are removed before cancelAnimation, so no listener from an earlier tap runs when
    // that run is cancelled. A single listener is then added for this run.
    waterAnim.removeAllAnimatorListeners()
    waterAnim.cancelAnimation()
    waterAnim.progress = 0f  // reset to start
    waterAnim.playAnimation()
    waterAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        waterAnim.visibility = View.GONE
      }
    })
  }

  private fun logDebugInfo(info: String) {
    // Does nothing when subtitles are disabled. Otherwise each message is added to the adapter on
    // the main thread after a 100 ms delay.
    if (!enableSubTitles) return
    debugInfoJob = lifecycleScope.launch {
      delay(100)
      withContext(Dispatchers.Main) {
        subtitleAdapter?.addItem(info)
      }
    }
  }

  private fun switchPlaybackByTime() {
    currentTime = DateUtils.currentTimeOfDay()
    val uri = when (currentTime) {
      DateUtils.TimeOfDay.MORNING -> {
        Uri.parse("android.resource://${packageName}/${R.raw.llj_morning}")
      }

      DateUtils.TimeOfDay.AFTERNOON -> {
        Uri.parse("android.resource://${packageName}/${R.raw.llj_afternoon}")
      }

      else -> {
        Uri.parse("android.resource://${packageName}/${R.raw.llj_night}")
      }
    }
    // Uri equality compares the parsed strings, so an unchanged time bucket leaves the playing
    // video alone. Otherwise the player is stopped, reloaded through setMediaUri and started.
    if (currentUri == uri) return
    currentUri = uri
    player?.stop()
    setMediaUri(uri)
    player?.prepare()
    player?.playWhenReady = true
  }
}

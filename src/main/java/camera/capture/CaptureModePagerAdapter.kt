/*
 * Supplies camera mode pages to a ViewPager2. Mode 0 shows three pages and any other mode shows
 * one. Modes 1, 2–3 and 4–8 each pin their page to a fixed fragment, while other modes pick the
 * fragment by position.
 */
package camera.capture

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torrator.qingyan.CameraCaptureQuestionModeFragment
import com.torrator.qingyan.CameraCommonModeFragment
import com.torrator.qingyan.CameraCorrectWorkModeFragment

class CaptureModePagerAdapter(activity: FragmentActivity, private val mode: Int) :
  FragmentStateAdapter(activity) {

  override fun getItemCount(): Int {
    // For example, mode 2 has one page and gets the question fragment, and mode 9 has one page,
    // falls to the position branch and gets the common fragment.
    return if (mode == 0) 3 else 1
  }

  override fun createFragment(position: Int): Fragment {
    return when (mode) {
      1 -> {
        CameraCommonModeFragment.newInstance()
      }

      2, 3
        -> {
        CameraCaptureQuestionModeFragment.newInstance()
      }

      4,
      5,
      6,
      7,
      8 -> {
        CameraCorrectWorkModeFragment.newInstance()
      }

      else -> {
        // 其他模式按页面位置选择
        when (position) {
          0 -> CameraCommonModeFragment.newInstance()
          1 -> CameraCaptureQuestionModeFragment.newInstance()
          2 -> CameraCorrectWorkModeFragment.newInstance()
          else -> CameraCommonModeFragment.newInstance()
        }
      }
    }
  }
}

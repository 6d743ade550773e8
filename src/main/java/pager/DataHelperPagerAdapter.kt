package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.torrator.qingyan.home.DataHelpDetailFragment

/**
 * One DataHelpDetailFragment page per url, in order; only the shown page is resumed.
 */
class DataHelperPagerAdapter(fm: FragmentManager, private val urls: List<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = urls.size

    override fun getItem(position: Int): Fragment = DataHelpDetailFragment.newInstance(urls[position], position)
}

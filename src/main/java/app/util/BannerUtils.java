/*
 * Chooses which home banners to show from an already filtered list. selectBanners is the entry
 * point. A non-empty scene hands the list to filterByScene, which keeps the matching banners in
 * random order, up to maxCount. Otherwise engine banners are dropped, all fixed banners are kept,
 * and the rest are sampled at random to fill up to maxCount. randomSample is a separate
 * shuffle-and-trim helper. Null or empty input to any method returns the immutable
 * Collections.emptyList().
 */
package app.util;

import android.text.TextUtils;

import com.torrator.qingyan.bean.HomeWelcomeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BannerUtils {

    /**
     * 根据场景筛选 Banner
     *
     * @param filteredBanners 已过滤的数据
     * @param maxCount        最大数量 
     * @param scene           场景
     * @return 本次展示的 Banner 列表
     */
    public static List filterByScene(List filteredBanners, int maxCount, String scene) {
        if (filteredBanners == null || filteredBanners.isEmpty()) {
            return Collections.emptyList();
        }

        // 筛选出符合特定scene的元素
        List selectedBanners = new ArrayList();
        // Every element must be a BannerBean, or the loop throws ClassCastException.
        for (HomeWelcomeData.BannerBean banner : (List<HomeWelcomeData.BannerBean>) filteredBanners) {
            // scene is the receiver of equals, so it must be non-null when this method is called
            // directly; banners whose scene is null never match.
            if (scene.equals(banner.getScene())) {
                selectedBanners.add(banner);
            }
        }
        
        Collections.shuffle(selectedBanners);
        // The result is a view of the shuffled list; e.g. 5 matches with maxCount 3 gives the
        // first 3 after shuffling, while a negative maxCount makes subList throw.
        return selectedBanners.subList(0, Math.min(maxCount, selectedBanners.size()));
    }

    /**
     * 从过滤后的 Banner 列表中筛选本次要展示的 Banner
     * <p>
     * 筛选逻辑：
     * 1. 保留所有前置数据（is_fixed=true）
     * 2. 如果前置数据不足 maxCount 个，从非前置数据中随机补充
     *
     * @param filteredBanners 已过滤的数据
     * @param maxCount        最大数量
     * @param scene           场景
     * @return 本次展示的 Banner 列表
     */
    public static List selectBanners(List filteredBanners, int maxCount, String scene) {
        if (filteredBanners == null || filteredBanners.isEmpty()) {
            return Collections.emptyList();
        }

        // A non-empty scene skips both the engine exclusion and the fixed/non-fixed split.
        if (!TextUtils.isEmpty(scene)) {
            return filterByScene(filteredBanners, maxCount, scene);
        }

        // 排除 engine_ppt 和 engine_poster 场景
        filteredBanners = excludeEngineBanners(filteredBanners);

        List<HomeWelcomeData.BannerBean> fixedBanners = new ArrayList<>();
        List<HomeWelcomeData.BannerBean> nonFixedBanners = new ArrayList<>();

        // 分离前置和非前置数据
        for (HomeWelcomeData.BannerBean banner : (List<HomeWelcomeData.BannerBean>) filteredBanners) {
            if (banner.isIs_fixed()) {
                fixedBanners.add(banner);
            } else {
                nonFixedBanners.add(banner);
            }
        }

        // 先添加所有前置数据
        List<HomeWelcomeData.BannerBean> selectedBanners = new ArrayList<>(fixedBanners);

        // 如果前置数据不足 maxCount 个，从非前置数据中随机补充
        int remainingCount = maxCount - selectedBanners.size();
        // Fixed banners are never trimmed: 4 fixed with maxCount 3 gives remainingCount -1, and
        // all 4 are returned.
        if (remainingCount > 0 && !nonFixedBanners.isEmpty()) {
            Collections.shuffle(nonFixedBanners);
            // E.g. maxCount 5, 2 fixed and 10 others: remainingCount is 3, so 3 shuffled others
            // follow the 2 fixed ones.
            int supplementCount = Math.min(remainingCount, nonFixedBanners.size());
            selectedBanners.addAll(nonFixedBanners.subList(0, supplementCount));
        }

        // Fixed banners keep their input order and come first; only the supplement is random.
        return selectedBanners;
    }

    /**
     * 排除 scene 为 engine_ppt 或 engine_poster 的 Banner
     *
     * @param filteredBanners 源列表
     * @return 排除后的列表
     */
    public static List excludeEngineBanners(List filteredBanners) {
        if (filteredBanners == null || filteredBanners.isEmpty()) {
            return Collections.emptyList();
        }
        List selectedBanners = new ArrayList();
        for (HomeWelcomeData.BannerBean banner : (List<HomeWelcomeData.BannerBean>) filteredBanners) {
            // Comparing from the literal side means banners with a null scene are kept, not
            // rejected.
            if ("engine_ppt".equals(banner.getScene()) || "engine_poster".equals(banner.getScene())) {
                continue;
            }
            selectedBanners.add(banner);
        }

        return selectedBanners;
    }

    /**
     * 从列表中随机抽取指定数量的元素
     *
     * @param items    源列表
     * @param maxCount 最大数量
     * @return 随机抽取的元素列表
     */
    public static List randomSample(List items, int maxCount) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }

        int sampleSize = Math.min(maxCount, items.size());
        // Shuffles a copy so the caller's list keeps its order; the returned sublist is backed by
        // this copy.
        List shuffled = new ArrayList(items);
        Collections.shuffle(shuffled);

        // E.g. 10 items with maxCount 4 gives 4 distinct items in random order.
        return shuffled.subList(0, sampleSize);
    }
}

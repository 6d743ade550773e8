/*
 * Supplies fixed lists of tags and feedback categories for news tag selection, answer feedback and
 * other rating screens. Each call builds a new list. Everything sits in a companion object, so
 * callers use TagsData.generateX() without an instance. A Tag built with only a name gets
 * TYPE_NORMAL and is unselected. Each RatingCategoryBean pairs a label with an integer.
 */
package com.torrator.qingyan.bean.news

import com.torrator.qingyan.bean.RatingCategoryBean

class TagsData {
    companion object {

        /**
         * Default news tags, all TYPE_NORMAL and unselected. NewsTags.upgradeTagList would select
         * only the ones whose names the user also holds.
         */
        fun generateDefaultNewsTags() : List<Tag> {
            return listOf(
                Tag("互联网"),
                Tag("大模型"),
                Tag("AIGC"),
                Tag("ChatGLM"),
                Tag("示例公司"),
                Tag("人工智能"),
                Tag("ChatGPT"),
                Tag("OpenAI"),
                Tag("数字人"),
                Tag("自动驾驶"),
                Tag("人脸识别"),
                Tag("信息安全"),
                Tag("物联网"),
                Tag("新能源"),
                Tag("智慧医疗"),
            )
        }
        /**
         * Sample user tags: four type 1 tags, each selected. They share their names with the first
         * four entries of mockAllTagGroupData.
         */
        fun mockUserTagGroupData() : List<Tag> {
            val ret = mutableListOf<Tag>()
            ret.add(Tag("ChatGPT", 1, true))
            ret.add(Tag("大模型大模型大模型大模型大模型大模型大模型大模型", 1, true))
            ret.add(Tag("AIGC", 1, true))
            ret.add(Tag("人工智能", 1, true))
            return ret
        }

        /**
         * Sample full list: the four selected names from mockUserTagGroupData, then four
         * unselected ones. Comparing the two lists by name gives exactly four matches.
         */
        fun mockAllTagGroupData() : List<Tag> {
            val ret = mutableListOf<Tag>()
            ret.add(Tag("ChatGPT", 1, true))
            ret.add(Tag("大模型大模型大模型大模型大模型大模型大模型大模型", 1, true))
            ret.add(Tag("AIGC", 1, true))
            ret.add(Tag("人工智能", 1, true))
            ret.add(Tag("广告创意", 1, false))
            ret.add(Tag("机器人", 1, false))
            ret.add(Tag("互联网", 1, false))
            ret.add(Tag("自媒体人", 1, false))
            return ret
        }

        /**
         * Ten categories. The integer is 0 for 需求理解 and 回复质量, and 1 for the other eight entries.
         */
        fun generateFeedbacks(): List<RatingCategoryBean> {
            return listOf(
                RatingCategoryBean("需求理解", 0),
                RatingCategoryBean("没理解问题", 1),
                RatingCategoryBean("没完成要求", 1),
                RatingCategoryBean("回复质量", 0),
                RatingCategoryBean("有事实性错误", 1),
                RatingCategoryBean("内容太啰嗦", 1),
                RatingCategoryBean("逻辑不清晰", 1),
                RatingCategoryBean("重复输出/截断", 1),
                RatingCategoryBean("遗忘上文信息", 1),
                RatingCategoryBean("语言风格不喜欢", 1),
            )
        }

        /**
         * Holds the same four labels as generateHaiPaiJieTiTags, here as rating categories, each
         * with 1.
         */
        fun generateHaiPaiPhotoQuestion(): List<RatingCategoryBean> {
            return listOf(
                RatingCategoryBean("解析不对", 1),
                RatingCategoryBean("解析难懂", 1),
                RatingCategoryBean("解析冗余", 1),
                RatingCategoryBean("答案错误", 1),
            )
        }

        fun generateHaiPaiJieTiTags(): List<Tag> {
            return listOf(
                Tag("解析不对"),
                Tag("解析难懂"),
                Tag("解析冗余"),
                Tag("答案错误"),
            )
        }

        /**
         * Holds the same five labels as generateHaiPaiEnglish, in the same order, as Tag objects.
         */
        fun generateHaiPaiEnglishTags(): List<Tag> {
            return listOf(
                Tag("词汇句型太难"),
                Tag("词汇句型太简单"),
                Tag("词数不够"),
                Tag("词数太多"),
                Tag("内容要点不符合需求"),
            )
        }

        /**
         * Puts 纠错失败 ahead of the four labels of generateHaiPaiJieTiTags.
         * generateHaiPaiPhotoMistake holds the same five labels as rating categories.
         */
        fun generateHaiPaiCuoTiJieXiTags(): List<Tag> {
            return listOf(
                Tag("纠错失败"),
                Tag("解析不对"),
                Tag("解析难懂"),
                Tag("解析冗余"),
                Tag("答案错误"),
            )
        }

        fun generateHaiPaiPhotoMistake(): List<RatingCategoryBean> {
            return listOf(
                RatingCategoryBean("纠错失败", 1),
                RatingCategoryBean("解析不对", 1),
                RatingCategoryBean("解析难懂", 1),
                RatingCategoryBean("解析冗余", 1),
                RatingCategoryBean("答案错误", 1),
            )
        }

        fun generateHaiPaiEnglish(): List<RatingCategoryBean> {
            return listOf(
                RatingCategoryBean("词汇句型太难", 1),
                RatingCategoryBean("词汇句型太简单", 1),
                RatingCategoryBean("词数不够", 1),
                RatingCategoryBean("词数太多", 1),
                RatingCategoryBean("内容要点不符合需求", 1),
            )
        }

        /**
         * Four categories, each with 1.
         */
        fun generateMemory(): List<RatingCategoryBean> {
            return listOf(
                RatingCategoryBean("记录有误", 1),
                RatingCategoryBean("信息过多", 1),
                RatingCategoryBean("遗漏重要信息",1 ),
                RatingCategoryBean("隐私担忧", 1),
            )
        }

        /**
         * Builds the list with mutableListOf but returns it as a read-only List. Each of the seven
         * tags is TYPE_NORMAL and unselected.
         */
        fun generateNegativeFeedbacks(): List<Tag> {
            return mutableListOf(
                Tag("还不够好"),
                Tag("与问题无关"),
                Tag("内容不准确"),
                Tag("有不实信息"),
                Tag("错误的价值观导向"),
                Tag("存在偏见歧视"),
                Tag("侵犯他人权益"),
            )
        }
    }
}

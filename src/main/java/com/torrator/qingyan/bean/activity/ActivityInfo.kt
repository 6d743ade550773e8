/*
 * Holds the state of one activity (start and end times, end flags, introduction, lottery chances
 * and their cost, toast types, URL) and passes it through an Android Parcel. writeToParcel stores
 * each boolean as an int, 1 or 0, and writes the nullable toast list with writeStringList.
 * Creator.createFromParcel reads the eleven values back in exactly that order and treats any
 * nonzero int as true, so the two methods must change together.
 */
package com.torrator.qingyan.bean.activity

import android.os.Parcel
import android.os.Parcelable

/*
活动数据的bean
 */
data class ActivityInfo(
    val started_at: Int,        //活动开始时间
    val ended_at: Int,          //活动结束时间
    val activity_ended: Boolean, //活动是否已经结束
    val reward_ended_at: Int,
    val reward_ended: Boolean,  //奖品是否用完
    val introduction: String,   //引导语
    val last_prize_chance: Int, //剩余的抽奖次数
    val prize_chance_cost: Int, //抽奖消耗的数量
    val toasts: List<String>?,   //抽奖需要的类型
    val activity_url: String,   //活动 url
    val can_lottery: Boolean,   //是否能抽奖
) :Parcelable{
    /**
     * Returns the first toast type, or an empty string when toasts is null or empty; for example,
     * ["can_reward", "can_lottery"] gives "can_reward".
     */
    fun toastType():String{
        return toasts?.firstOrNull() ?: ""
    }
    companion object {
        //奖励类型
        const val TYPE_CAN_LOTTERY = "can_lottery"
        const val TYPE_CAN_REWARD = "can_reward"

        @JvmField
        val CREATOR: Parcelable.Creator<ActivityInfo> = Creator()
    }

    class Creator : Parcelable.Creator<ActivityInfo> {
        override fun createFromParcel(parcel: Parcel): ActivityInfo {
            return ActivityInfo(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.createStringArrayList(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ActivityInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(started_at)
        dest.writeInt(ended_at)
        // A boolean is written as an int, and the reader takes any nonzero value as true.
        dest.writeInt(if (activity_ended) 1 else 0)
        dest.writeInt(reward_ended_at)
        dest.writeInt(if (reward_ended) 1 else 0)
        dest.writeString(introduction)
        dest.writeInt(last_prize_chance)
        dest.writeInt(prize_chance_cost)
        dest.writeStringList(toasts)
        dest.writeString(activity_url)
        dest.writeInt(if (can_lottery) 1 else 0)
    }
}

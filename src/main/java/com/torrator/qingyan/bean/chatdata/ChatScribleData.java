/*
 * Adds subscription data to ChatLeftData: a type string, a single subscription bean, a list of
 * unread subscriptions and two public flags, isMore and isEdit. The public fields can be written
 * directly or through the setters, which do the same thing.
 */
package com.torrator.qingyan.bean.chatdata;

import com.torrator.qingyan.bean.SubscribleData;

import java.util.List;
import java.util.Objects;

public class ChatScribleData extends ChatLeftData {

    private String type;
    public SubscribleData.UnreadSubscriptionsBean subscriptionsBean;

    public List<SubscribleData.UnreadSubscriptionsBean> unread_subscriptions;

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isMore;
    public boolean isEdit;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<SubscribleData.UnreadSubscriptionsBean> getUnread_subscriptions() {
        return unread_subscriptions;
    }

    public void setUnread_subscriptions(List<SubscribleData.UnreadSubscriptionsBean> unread_subscriptions) {
        this.unread_subscriptions = unread_subscriptions;
    }


    public SubscribleData.UnreadSubscriptionsBean getSubscriptionsBean() {
        return subscriptionsBean;
    }

    public void setSubscriptionsBean(SubscribleData.UnreadSubscriptionsBean subscriptionsBean) {
        this.subscriptionsBean = subscriptionsBean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatScribleData that = (ChatScribleData) o;
        // Compares only the two subscription fields and the two flags. type and every field
        // inherited from ChatLeftData are ignored because super.equals is never called, and
        // hashCode uses the same four fields.
        return isMore == that.isMore && isEdit == that.isEdit && Objects.equals(unread_subscriptions, that.unread_subscriptions) && Objects.equals(subscriptionsBean, that.subscriptionsBean);
    }

    @Override
    public int hashCode() {
        return Objects.hash(unread_subscriptions, subscriptionsBean, isMore, isEdit);
    }
}

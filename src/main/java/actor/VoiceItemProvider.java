package actor;

import android.text.TextUtils;

import com.torrator.qingyan.bean.voicecall.LiveChatActorType;
import com.torrator.qingyan.call.R;

import java.util.ArrayList;
import java.util.List;

/** The characters of the call settings page, the chosen one first. */
public final class VoiceItemProvider {
    private VoiceItemProvider() {
    }

    public static List<DigitalHumanItem> getVoiceItems(String actorId) {
        DigitalHumanItem xiaozhi = new DigitalHumanItem(LiveChatActorType.ACTOR_XIAOZHI, R.drawable.zp_chat_4o_image_xiaoxiang);
        DigitalHumanItem snowLeopard = new DigitalHumanItem(LiveChatActorType.ACTOR_SNOW_LEOPARD, R.drawable.zp_chat_4o_image_xuebao);
        List<DigitalHumanItem> items = new ArrayList<>();
        if (TextUtils.equals(actorId, LiveChatActorType.ACTOR_SNOW_LEOPARD)) {
            items.add(snowLeopard);
            items.add(xiaozhi);
        } else {
            items.add(xiaozhi);
            items.add(snowLeopard);
        }
        return items;
    }
}

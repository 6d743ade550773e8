package actor;

import com.torrator.qingyan.bean.voicecall.LiveChatActorType;

/** One character the video call can show, with its picture. */
public class DigitalHumanItem {
    private final String actorId;
    private final int imageRes;

    public DigitalHumanItem(String actorId, int imageRes) {
        this.actorId = actorId;
        this.imageRes = imageRes;
    }

    public String getActorId() {
        return actorId;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isSnowLeopard() {
        return LiveChatActorType.ACTOR_SNOW_LEOPARD.equals(actorId);
    }
}

package prj.iyinghun.platform.sdk.manager;

import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.utils.SdkManager;

/**
 * The game's IDs (manifest meta-data read by SdkManager at init) and the two button flags of the
 * BN server's init data.
 */
public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    public String getGameID() {
        return SdkManager.getInstance().getSdkInfo().gameId;
    }

    public String getChannelID() {
        return SdkManager.getInstance().getSdkInfo().channelId;
    }

    public String getAppID() {
        return SdkManager.getInstance().getSdkInfo().appId;
    }

    public boolean isShowGameSpiritButton() {
        BnSdkData.InitData data = BnSdkData.getInstance().getInitData();
        return data != null && "1".equals(data.show_game_spirit);
    }

    public boolean isShowSvipButton() {
        BnSdkData.InitData data = BnSdkData.getInstance().getInitData();
        return data != null && "1".equals(data.show_svip);
    }
}

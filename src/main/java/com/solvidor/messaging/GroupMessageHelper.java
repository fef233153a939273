package com.solvidor.messaging;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.messaging.proxies.GetSolvidorAttachmentRequest;
import com.solvidor.messaging.proxies.GetSolvidorAttachmentResponse;
import com.solvidor.messaging.proxies.MessagesTransferState;
import com.solvidor.messaging.proxies.data.RecievedMessageProxy;

/**
 * Applies group events read from the message server to the stored groups.
 */
public final class GroupMessageHelper {

    private GroupMessageHelper() {
    }

    /**
     * Stores the group the event describes; a GRP_ICON or GRP_CREATE event also fetches the
     * group's icon, when it has one. Returns
     * true to keep the event in the group's thread, false to drop it: an event without a group id
     * is dropped.
     */
    public static boolean handleGroupMessage(String messageType, GroupData groupData, String jsonData, RecievedMessageProxy proxy) {
        if (!groupData.hasGroupId()) {
            Logger.getInstance().error("GroupMessageHelper.handleGroupMessage() no group id in " + messageType);
            return false;
        }
        String iconPath = null;
        if (proxy.MessageType == RecievedMessageProxy.eMessageType.GRP_ICON || proxy.MessageType == RecievedMessageProxy.eMessageType.GRP_CREATE) {
            Attachment icon = new Attachment(AttachmentType.Image, MediaStorage.getFile("group_" + groupData.getGroupId() + "_" + proxy.MessageId + ".jpg"), 0);
            GetSolvidorAttachmentResponse response = new GetSolvidorAttachmentRequest(Long.parseLong(proxy.MessageId), "icon.jpg").execute();
            response.saveToFile(icon, new MessagesTransferState(0, 0, 0, MessagesTransferState.TransferDirection.Download, 0, 0), null);
            if (icon.hasFile()) {
                iconPath = icon.getFile().getAbsolutePath();
            }
        }
        AppSession.getGroupManager().saveGroup(groupData, iconPath);
        return true;
    }
}

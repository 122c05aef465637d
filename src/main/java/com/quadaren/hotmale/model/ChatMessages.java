package com.quadaren.hotmale.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of conversation messages with its status code. The list starts empty, but an explicit
 * JSON null or setConversation(null) leaves it null. isEmpty treats that as empty.
 */
public class ChatMessages {
	@Expose
	@SerializedName("statusCode")
	private String statusCode;
	@Expose
	@SerializedName("s")
	private String avatarSeed;
	@Expose
	@SerializedName("tc")
	private int totalCount;
	@Expose
	@SerializedName("va")
	private int vaultApproved;
	/**
	 * Messages of the conversation
	 */
	@Expose
	@SerializedName("cv")
	private List<ChatMessage> conversation = new ArrayList<ChatMessage>();
	
	/**
	 * @return the avatarSeed
	 */
	public String getAvatarSeed() {
		return avatarSeed;
	}
	/**
	 * @param avatarSeed the avatarSeed to set
	 */
	public void setAvatarSeed(String avatarSeed) {
		this.avatarSeed = avatarSeed;
	}
	/**
	 * @return the totalCount
	 */
	public int getTotalCount() {
		return totalCount;
	}
	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * @return the vaultApproved
	 */
	public int getVaultApproved() {
		return vaultApproved;
	}
	/**
	 * @param vaultApproved the vaultApproved to set
	 */
	public void setVaultApproved(int vaultApproved) {
		this.vaultApproved = vaultApproved;
	}
	/**
	 * @return the conversation
	 */
	public List<ChatMessage> getConversation() {
		return conversation;
	}
	/**
	 * @param conversation the conversation to set
	 */
	public void setConversation(List<ChatMessage> conversation) {
		this.conversation = conversation;
	}

	/**
	 * @return the statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}
	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
    public boolean isEmpty() {
        return conversation == null || conversation.isEmpty();
    }

    /**
     * Skips a leading load_more placeholder, so [placeholder, m1, m2] gives m1's id. It returns ""
     * for an empty list or a lone placeholder. A null entry in the slot it reads also gives "".
     */
    public String getFirstMessageId() {
        if (!isEmpty()) {
            if (conversation.get(0) != null && conversation.get(0).isLoad_more()) {
                if ((conversation.size() > 1) && conversation.get(1) != null) {
                    return conversation.get(1).getMsgId();
                }
            } else if (conversation.get(0) != null && !conversation.get(0).isLoad_more()) {
                return conversation.get(0).getMsgId();
            }
        }
        return "";
    }

	/**
	 * Looks only at the last entry. If that entry is a placeholder or null, the result is "" even
	 * when earlier messages exist.
	 */
	public String getLastMessageId() {
		if (!isEmpty()) {
			int index = conversation.size() - 1;
			if (conversation.get(index) != null && !conversation.get(index).isLoad_more()) {
				return conversation.get(index).getMsgId();
			}
		}
		return "";
	}

}

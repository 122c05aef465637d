package com.quadaren.hotmale.model;

import android.graphics.Bitmap;
import android.location.Location;

import com.quadaren.hotmale.utils.EventBus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMessage {
	
	@Expose
	@SerializedName("st")
	private String sendTime;
	@Expose
	@SerializedName("suid")
	private String sentUserId;
	@Expose
	@SerializedName("sun")
	private String sentUserName;
	@Expose
	@SerializedName("mi")
	private String msgId; // message id
	@Expose
	@SerializedName("t")
	private String type;
	@Expose
	@SerializedName("ct")
	private String content;
	@Expose
	@SerializedName("s")
	private String seed;


    private String seedBig;
    private String seedThumb;
	private String avatarSeed;
	private String localSeed;
	private Bitmap localThumb;

	private Location location;
	/**
	 * false - not me; or true - me
	 */
	private boolean me = false;
	/**
	 * Marks a load-more placeholder row. ChatMessages skips such entries when taking the first or
	 * last message id.
	 */
	private boolean load_more = false;
	private boolean localTime = false;



    /**
     * The bus is made on the first call and reused afterwards, so a message that never asks for it
     * carries none.
     */
    public EventBus getRxChatBus() {
        if (rxChatBus == null) {
            rxChatBus = new EventBus();
        }
        return rxChatBus;
    }


    public Bitmap getLocalThumb() {
        return localThumb;
    }

    public String getLocalSeed() {
        return localSeed;
    }

    public void setLocalSeed(String localSeed) {
        this.localSeed = localSeed;
    }

    public void setLocalThumb(Bitmap localThumb) {
        this.localThumb = localThumb;
    }

    private EventBus rxChatBus;

    public boolean isLocalTime() {
		return localTime;
	}
	public void setLocalTime(boolean localTime) {
		this.localTime = localTime;
	}
	
	public boolean isMe() {
		return me;
	}
	public void setMe(boolean me) {
		this.me = me;
	}
	/**
	 * @return the load_more
	 */
	public boolean isLoad_more() {
		return load_more;
	}
	/**
	 * @param load_more the load_more to set
	 * @return this message
	 */
	public ChatMessage setLoad_more(boolean load_more) {
		// Returns this, so the flag can be set in the same expression that builds the message.
		this.load_more = load_more;
		return this;
	}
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
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}
	/**
	 * @param location the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	/**
	 * @return the msgId
	 */
	public String getMsgId() {
		return msgId;
	}
	/**
	 * @param msgId the msgId to set
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	/**
	 * @return the sendTime
	 */
	public String getSendTime() {
		return sendTime;
	}
	/**
	 * @param sendTime the sendTime to set
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	/**
	 * @return the sentUserId
	 */
	public String getSentUserId() {
		return sentUserId;
	}
	/**
	 * @param sentUserId the sentUserId to set
	 */
	public void setSentUserId(String sentUserId) {
		this.sentUserId = sentUserId;
	}
	/**
	 * @return the sentUserName
	 */
	public String getSentUserName() {
		return sentUserName;
	}
	/**
	 * @param sentUserName the sentUserName to set
	 */
	public void setSentUserName(String sentUserName) {
		this.sentUserName = sentUserName;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }


    public String getSeedBig() {
        return seedBig;
    }

    public void setSeedBig(String seedBig) {
        this.seedBig = seedBig;
    }

    public String getSeedThumb() {
        return seedThumb;
    }

    public void setSeedThumb(String seedThumb) {
        this.seedThumb = seedThumb;
    }
}

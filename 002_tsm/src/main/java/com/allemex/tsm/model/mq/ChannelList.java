/*
 * Pairs an Original and an External UID holder under the ChannelList root name. Both start null,
 * and DBUpdateMsgMapping.addChannelUid creates each one on first use.
 */
package com.allemex.tsm.model.mq;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("ChannelList")
public class ChannelList {
	@JsonProperty("Original")
	protected Original original;
	@JsonProperty("External")
	protected External external;

	public Original getOriginal() {
		return original;
	}

	public External getExternal() {
		return external;
	}

	public void setOriginal(Original original) {
		this.original = original;
	}

	public void setExternal(External external) {
		this.external = external;
	}

}

package com.allemex.tsm.model.event.search.query;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>EventSearchQuery class</p>
 */

@ApiModel(description="Something wrong ...<br> long some sldkjsdl")
public class EventSearchQuery {
	/**
	 * These codes are matched as exact values in getTimeBaseString, not as bit flags, so a
	 * combined value such as 3 falls back to detectionTime.
	 */
	public static final int CMS_UTCTIME = 1;
	public static final int CMS_LOCALTIME = 2;
	public static final int CMS_CONFIRMTIME = 4;
	/**
	* source type list setting
	* */
	@ApiModelProperty(value = "List of event categories you want to search", required = true)
	@JsonProperty("SourceType")
	private CategoryList sourceType;
	/*
	 * type list setting
	 * */
	@ApiModelProperty(value = "List of event type you want to search", required = true)
	@JsonProperty("Type")
	protected TypeList type;

	/*
	 * SourceID list setting
	 * ID info fill the list which you want.
	 * */
	@ApiModelProperty(value = "List of unit guid you want to search", required = true)
	@JsonProperty("SourceID")
	protected IDList sourceID;
	/*
	 * SourcePID list setting
	 * ParentID info fill the list which you want.
	 * */
	@ApiModelProperty(value = "List of unit parent guid you want to search", required = true)
	@JsonProperty("SourcePID")
	protected IDList sourcePID;
	/*
	 * SiteID list setting
	*/
	@ApiModelProperty("List of site guid you want to search")
	@JsonProperty("SiteID")
	private IDList siteID;


	@ApiModelProperty("List of status type you want to search")
	@JsonProperty("Status")
	protected StatusList status;

	@ApiModelProperty("Optional search conditioin")
	@JsonProperty("Etc")
	protected EtcType etc;


	/*
	 * Time base setting
	 * 1 - CMS UTC Time (detectionTime)
	 * 2 - CMS Local Time (occurrenceTime)
	 * 4 - Confirm Time (confirmTime)
	 * */
	@ApiModelProperty(value = "Base time", allowableValues = "1, 2, 4", required = true, example = "1")
	@JsonProperty("TimeBase")
	protected int timeBase;

	/*
	 * Start time setting
	 * start of interval.
	 * cf. UTC Timestamp
	 * */
	@ApiModelProperty(value = "Start time of searching", example = "1476763111")
	@JsonProperty("StartTime")
	protected String startTime;
	/*
	 * End time setting
	 * end of interval.
	 * cf. UTC Timestamp
	 * */
	@ApiModelProperty(value = "End time of searching", example = "1477367911")
	@JsonProperty("EndTime")
	protected String endTime;

	/*
	 * Page Index setting
	 * Zero-base index for page searching
	 * */
	@ApiModelProperty(value = "Zero-based page index", example = "0")
	@JsonProperty("Page")
	protected Long page;

	/**
	 * Page and NumPerPage are boxed, so both stay null when omitted and must be checked before
	 * computing an offset such as page * numPerPage.
	 */
	@ApiModelProperty(value = "The size of page", example = "100")
	@JsonProperty("NumPerPage")
	protected Long numPerPage;

	/**
	 * An accessor method.
	 * @return name of the time field selected by the time base
	 */
	@JsonIgnore
	public String getTimeBaseString() {
		// Every timeBase other than 2 or 4 maps to detectionTime, including 1 and the default 0
		// when TimeBase is omitted.
		String value = "detectionTime";
		switch (getTimeBase()) {
			case CMS_LOCALTIME:
				value = "occurrenceTime";
				break;
			// After confirmTime is set, control falls into the default branch, which only breaks,
			// so the result stays confirmTime.
			case CMS_CONFIRMTIME:
				value = "confirmTime";
			default:
				break;
		}
		return value;
	}


	/**
	 * source type getter
	 * @return CategoryList with category info
	 * */
	public CategoryList getSourceType() {
		// The list getters return the stored field as is, so each may be null when its JSON
		// property is missing, even those marked required.
		return sourceType; }

	/**
	 * type list getter
	 * @return TypeList with info of type
	 * */
	public TypeList getType() { return type; }

	/**
	 * SourceID list getter
	 * @return IDList with info of sourceID
	 * */
	public IDList getSourceID() {
		return sourceID; }

	/**
	 * SourcePID list getter
	 * @return IDList with info of sourcePID
	 * */
	public IDList getSourcePID() { return sourcePID; }

	/**
	 * siteID list getter
	 * */
	public IDList getSiteID() {
		return siteID; }

	/**
	 * status list getter
	 * */
	public StatusList getStatus() {
		return status;}

	/**
	 * etc list getter
	 * */
	public EtcType getEtc() {
		// Unlike EtcType's own getters, this does not create an instance, so it returns null when
		// "Etc" is absent.
		return etc; }

	/**
	 * timebase setting getter
	 * @return int
	 * */
	public int getTimeBase() { return timeBase; }

	/**
	 * Start time getter
	 * @return string with startTime
	 * */
	public String getStartTime() {
		// The annotation examples 1476763111 and 1477367911 are 604800 seconds apart, a seven-day
		// window; the strings are not parsed here.
		return startTime; }

	/**
	 * End time getter
	 * @return String with endTime
	 * */
	public String getEndTime() { return endTime; }

	/**
	 * Page index getter
	 * @return Long with pageNum
	 * */
	public Long getPage() {
		return page; }
	/**
	 * Number per page getter
	 * @return Long with pageSize
	 * */
	public Long getNumPerPage() { return numPerPage; }

	/*
	* Search condition setter method.
	* */
	/**
	 * source type setter
	 * */
	public void setSourceType(CategoryList sourceType) { this.sourceType = sourceType; }

	/**
	 * type list setter
	 * */
	public void setType(TypeList type) { this.type = type; }

	/**
	 * source id list setter
	 * */
	public void setSourceID(IDList sourceID) { this.sourceID = sourceID; }

	/**
	 * source parent id list setter
	 * */
	public void setSourcePID(IDList sourcePID) { this.sourcePID = sourcePID; }

	/**
	 * siteID list setter
	 * */
	public void setSiteID(IDList siteID) { this.siteID = siteID; }

	/**
	 * status list setter
	 * */
	public void setStatus(StatusList status) { this.status = status; }

	/**
	 * Optional conditioning list setter
	 * */
	public void setEtc(EtcType etc) { this.etc = etc; }

	/**
	 * Time base setter
	 * */
	public void setTimeBase(int timeBase) { this.timeBase = timeBase; }

	/**
	 * Start time Setter
	 * */
	public void setStartTime(String startTime) { this.startTime = startTime; }

	/**
	 * End time Setter
	 * */
	public void setEndTime(String endTime) { this.endTime = endTime; }

	/**
	 * Zero-based page index setter
	 * */
	public void setPage(Long pageNum) { this.page = pageNum; }

	/**
	 * Size of a page setter
	 * */
	public void setNumPerPage(Long pageSize) { this.numPerPage = pageSize; }
}

/*
 * Holds a flat set of display, decoding, video-wall and on-screen-display settings as a JPA
 * embeddable value, so its columns are stored inside the row of whichever entity embeds it. Every
 * value is a boxed number, Boolean or String, so null stands for an unset column rather than zero
 * or false. The fields are public and each getter or setter only reads or assigns its field, so
 * going through an accessor and touching the field directly have the same effect. No method checks
 * ranges or relations between values.
 */
package com.allemex.tsm.domain.component;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

/**
 * Field access makes the persistence provider read and write the fields directly, so logic added
 * to a getter or setter would not change what is stored or loaded.
 */
@Embeddable
@Access(AccessType.FIELD)
public class SvmComponent {

  public String getUserGroupGuid() {
    return userGroupGuid;
  }

  public String getPcSpec() {
    return pcSpec;
  }

  public Long getLicenseChannel() {
    return licenseChannel;
  }

  public Long getDecoderType() {
    return decoderType;
  }

  public Long getMaxMonitorCnt() {
    return maxMonitorCnt;
  }

  public Long getActiveMonitorCnt() {
    return activeMonitorCnt;
  }

  public Long getDisplayOSD() {
    return displayOSD;
  }

  public Long getTilePatternCap() {
    return tilePatternCap;
  }

  public Long getUseIFrame() {
    return useIFrame;
  }

  public Long getUseLowResolution() {
    return useLowResolution;
  }

  public Long getVideoBuffer() {
    return videoBuffer;
  }

  /**
   * Returns null when the column is unset; unboxing that into a primitive boolean throws
   * NullPointerException, so callers should test for null or compare with Boolean.TRUE.
   */
  public Boolean getCudaDecoderCap() {
    return cudaDecoderCap;
  }

  /**
   * Same null rule as the capability flag above; the two flags are stored separately and neither
   * setter looks at the other.
   */
  public Boolean getUseCudaDecoder() {
    return useCudaDecoder;
  }

  public Long getCudaDecoderChannel() {
    return cudaDecoderChannel;
  }

  public Long getWallType() {
    return wallType;
  }

  /**
   * The count setters take any Long, including null, zero or negative values; nothing ties them to
   * the wall pattern string.
   */
  public Long getLowCount() {
    return lowCount;
  }

  public Long getColumnCount() {
    return columnCount;
  }

  public String getWallPattern() {
    return wallPattern;
  }

  public Long getMaxPortCnt() {
    return maxPortCnt;
  }

  public String getLastWallModeGuid() {
    return lastWallModeGuid;
  }

  public Long getLastWallModeType() {
    return lastWallModeType;
  }

  /**
   * Unlike the Long-typed display flags above, this one is free text, so its meaning rests on
   * whatever string the writer stored.
   */
  public String getWallOsdFlag() {
    return wallOsdFlag;
  }

  public Long getOsdTextSize() {
    return osdTextSize;
  }

  public Long getOsdIconSize() {
    return osdIconSize;
  }

  public Long getMapTileSize() {
    return mapTileSize;
  }

  public void setUserGroupGuid(String userGroupGuid) {
    this.userGroupGuid = userGroupGuid;
  }

  public void setPcSpec(String pcSpec) {
    this.pcSpec = pcSpec;
  }

  public void setLicenseChannel(Long licenseChannel) {
    this.licenseChannel = licenseChannel;
  }

  public void setDecoderType(Long decoderType) {
    this.decoderType = decoderType;
  }

  public void setMaxMonitorCnt(Long maxMonitorCnt) {
    this.maxMonitorCnt = maxMonitorCnt;
  }

  public void setActiveMonitorCnt(Long activeMonitorCnt) {
    this.activeMonitorCnt = activeMonitorCnt;
  }

  public void setDisplayOSD(Long displayOSD) {
    this.displayOSD = displayOSD;
  }

  public void setTilePatternCap(Long tilePatternCap) {
    this.tilePatternCap = tilePatternCap;
  }

  public void setUseIFrame(Long useIFrame) {
    this.useIFrame = useIFrame;
  }

  public void setUseLowResolution(Long useLowResolution) {
    this.useLowResolution = useLowResolution;
  }

  public void setVideoBuffer(Long videoBuffer) {
    this.videoBuffer = videoBuffer;
  }

  public void setCudaDecoderCap(Boolean cudaDecoderCap) {
    this.cudaDecoderCap = cudaDecoderCap;
  }

  public void setUseCudaDecoder(Boolean useCudaDecoder) {
    this.useCudaDecoder = useCudaDecoder;
  }

  public void setCudaDecoderChannel(Long cudaDecoderChannel) {
    this.cudaDecoderChannel = cudaDecoderChannel;
  }

  public void setWallType(Long wallType) {
    this.wallType = wallType;
  }

  public void setLowCount(Long lowCount) {
    this.lowCount = lowCount;
  }

  public void setColumnCount(Long columnCount) {
    this.columnCount = columnCount;
  }

  public void setWallPattern(String wallPattern) {
    this.wallPattern = wallPattern;
  }

  public void setMaxPortCnt(Long maxPortCnt) {
    this.maxPortCnt = maxPortCnt;
  }

  public void setLastWallModeGuid(String lastWallModeGuid) {
    this.lastWallModeGuid = lastWallModeGuid;
  }

  public void setLastWallModeType(Long lastWallModeType) {
    this.lastWallModeType = lastWallModeType;
  }

  public void setWallOsdFlag(String wallOsdFlag) {
    this.wallOsdFlag = wallOsdFlag;
  }

  public void setOsdTextSize(Long osdTextSize) {
    this.osdTextSize = osdTextSize;
  }

  public void setOsdIconSize(Long osdIconSize) {
    this.osdIconSize = osdIconSize;
  }

  public void setMapTileSize(Long mapTileSize) {
    this.mapTileSize = mapTileSize;
  }

  /**
   * Mapping applies to these fields because of field access, even though they are declared after
   * the accessors; being public, they can also be assigned without the setters.
   */
  public String userGroupGuid;
  public String pcSpec;
  public Long licenseChannel;
  public Long decoderType;
  public Long maxMonitorCnt;
  public Long activeMonitorCnt;
  public Long displayOSD;
  public Long tilePatternCap;
  public Long useIFrame;
  public Long useLowResolution;
  public Long videoBuffer;
  public Boolean cudaDecoderCap;
  public Boolean useCudaDecoder;
  public Long cudaDecoderChannel;
  public Long wallType;
  public Long lowCount;
  public Long columnCount;
  public String wallPattern;
  public Long maxPortCnt;
  public String lastWallModeGuid;
  public Long lastWallModeType;
  public String wallOsdFlag;
  public Long osdTextSize;
  public Long osdIconSize;
  public Long mapTileSize;
}

/*
 * Reads and writes layouts, their camera channels, maps, map entries and panoramas, plus per-type
 * configuration and per-layout map files, through Spring Data repositories. Public methods turn
 * request models into persistence entities and back, using three private convert overloads: one
 * builds a new LayoutORM for creation, one builds a LayoutInfo for every read, and one merges a
 * LayoutInfo into a loaded LayoutORM for updates. Because the class is @Transactional, Spring runs
 * each public method called through its proxy in a transaction. Map images and map configuration
 * bytes share one SsmMapFile row, keyed by the layout UID.
 */
package com.allemex.tsm.service.mgmt;

import com.allemex.tsm.domain.LayoutChannelORM;
import com.allemex.tsm.domain.LayoutORM;
import com.allemex.tsm.domain.MapEntryORM;
import com.allemex.tsm.domain.MapLinkEntryORM;
import com.allemex.tsm.domain.MapORM;
import com.allemex.tsm.domain.PanoramaORM;
import com.allemex.tsm.domain.SsmMapFile;
import com.allemex.tsm.domain.TypeConfigORM;
import com.allemex.tsm.domain.UserGroupLayoutMapping;
import com.allemex.tsm.domain.UserGroupORM;
import com.allemex.tsm.domain.UserORM;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.model.common.PostResult;
import com.allemex.tsm.model.common.SessionInformation;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mgmt.ConfigType;
import com.allemex.tsm.model.mgmt.ConfigTypeList;
import com.allemex.tsm.model.mgmt.Layout;
import com.allemex.tsm.model.mgmt.LayoutCam;
import com.allemex.tsm.model.mgmt.LayoutInfo;
import com.allemex.tsm.model.mgmt.LayoutList;
import com.allemex.tsm.model.mgmt.MapEntry;
import com.allemex.tsm.model.mgmt.MapLinkEntry;
import com.allemex.tsm.model.mgmt.MapModel;
import com.allemex.tsm.model.mgmt.Panorama;
import com.allemex.tsm.repository.LayoutChannelRepository;
import com.allemex.tsm.repository.LayoutRepository;
import com.allemex.tsm.repository.MapEntryRepository;
import com.allemex.tsm.repository.MapFileRepository;
import com.allemex.tsm.repository.MapRepository;
import com.allemex.tsm.repository.TypeConfigRepository;
import com.allemex.tsm.repository.UserGroupRepository;
import com.allemex.tsm.repository.UserRepository;
import com.allemex.tsm.repository.channelV2.ChannelRepositoryV2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * PreferenceService
 * 
 * <PRE>
 * Summary : Layout, Map, Type Configuration 관리 Service
 * </PRE>
 *
 *
 */
@Transactional
@Component
public class PreferenceService {

	/** logger */
	private final static Logger logger = LoggerFactory.getLogger(PreferenceService.class.getName());

	/** layoutrepository */
	private final LayoutRepository layoutrepository;

	/** layoutChannelRepository */
	private final LayoutChannelRepository layoutChannelRepository;

	/** mapRepository */
	private final MapRepository mapRepository;

	/** mapentryrepository */
	private final MapEntryRepository mapEntryRepository;

	/** userRepository */
	private final UserRepository userRepository;

	/** usergrouprepository */
	private final UserGroupRepository usergroupRepository;

	/** typeconfigrepository */
	private final TypeConfigRepository typeconfigrepository;

	/** mapfilerepository */
	private final MapFileRepository mapFileRepository;

	/** channelRepository */
	private final ChannelRepositoryV2 channelRepository;

	/**
	 * 
	 * PreferenceService
	 * 
	 * <PRE>
	 * Summary : PreferenceService 생성자
	 * </PRE>
	 * 
	 * @param typeconfigrepository
	 * @param layoutrepository
	 * @param layoutChannelRepository
	 * @param usergrouprepository
	 * @param mapEntryrepository
	 * @param maprepository
	 * @param userrepository
	 * @param mapfilerepository
	 * @param channelRepository
	 */
    @Autowired
	public PreferenceService(TypeConfigRepository typeconfigrepository,
								LayoutRepository layoutrepository,
								LayoutChannelRepository layoutChannelRepository,
								UserGroupRepository usergrouprepository,
								MapEntryRepository mapEntryrepository,
								MapRepository maprepository,
								UserRepository userrepository,
								MapFileRepository mapfilerepository,
								ChannelRepositoryV2 channelRepository) {
		// The nine injected repositories are the service's only instance state, so one shared
		// instance can serve all callers.
		this.typeconfigrepository = typeconfigrepository;
		this.layoutrepository = layoutrepository;
		this.layoutChannelRepository = layoutChannelRepository;
		this.usergroupRepository = usergrouprepository;
		this.mapEntryRepository = mapEntryrepository;
		this.mapRepository = maprepository;
		this.userRepository = userrepository;
		this.mapFileRepository = mapfilerepository;
		this.channelRepository = channelRepository;
	}

	/**
	 * 
	 * getTypeConfig
	 * 
	 * <PRE>
	 * Summary : Type별 Configuration Get
	 * </PRE>
	 * 
	 * @param type
	 *            Configuration Type
	 * @return ConfigTypeList
	 */
	public ConfigTypeList getTypeConfig(long type) {
		// Returns an empty ConfigTypeList whose type list stays null when nothing matches. The
		// list is created only when the first row arrives.
		ConfigTypeList typeConfigList = new ConfigTypeList();
		List<TypeConfigORM> listOfTypeconfigOrm = typeconfigrepository.findByType(type);
		if (listOfTypeconfigOrm != null) {
			for (TypeConfigORM typeConfigOrm : listOfTypeconfigOrm) {
				ConfigType typeModel = new ConfigType();
				typeModel.setName(typeConfigOrm.getName());
				typeModel.setValue(typeConfigOrm.getValue());
				// Creating the list lazily keeps "no rows" as a null list rather than an empty
				// one. For example, two rows create the list on the first pass and then add both.
				if (typeConfigList.getType() == null) {
					typeConfigList.setType(new ArrayList<ConfigType>());
				}
				typeConfigList.getType().add(typeModel);
			}
		}
		return typeConfigList;
	}

	/**
	 * 
	 * updateTypeConfig
	 * 
	 * <PRE>
	 * Summary : Type별 Configuration Modify
	 * </PRE>
	 * 
	 * @param type
	 *            Configuration Type
	 * @param typeList
	 *            ConfigTypeList
	 * @param sessionInfo
	 *            SessionInformation
	 */
	public void updateTypeConfig(long type, ConfigTypeList typeList, SessionInformation sessionInfo) {
		// A null type list writes nothing. Entries are saved one at a time in list order, so if a
		// name appears twice, the later value is written last. sessionInfo is not read here.
		if (typeList.getType() != null) {
			for (ConfigType typeConfig : typeList.getType()) {
				TypeConfigORM typeConfigOrm = new TypeConfigORM();
				typeConfigOrm.setType(type);
				typeConfigOrm.setName(typeConfig.getName());
				typeConfigOrm.setValue(typeConfig.getValue());
				// create or update
				typeconfigrepository.save(typeConfigOrm);
			}
		}
	}

	/**
	 * 
	 * getLayoutInformation
	 * 
	 * <PRE>
	 * Summary : Layout Information 정보 Get
	 * </PRE>
	 * 
	 * @param layoutUID
	 *            layoutUID
	 * @return LayoutInfo
	 */
	public LayoutInfo getLayoutInformation(String layoutUID) {
		// findOne yields null for an unknown UID. That case becomes a TSMException with
		// NOT_EXIST_UID_INFO instead of a null result.
		LayoutORM layoutOrm = layoutrepository.findOne(layoutUID);
		if (layoutOrm == null) {
			throw new TSMException("getLayoutInformation - Get Layout Information Fail", TSMException.Code.NOT_EXIST_UID_INFO);
		}

		return convert(layoutOrm);
	}

	/**
	 * Unlike getLayoutInformation, this returns the raw entity and gives null rather than an
	 * exception when the UID is unknown.
	 */
	public LayoutORM getLayout(String layoutUID) {
		return layoutrepository.findOne(layoutUID);
	}

	/**
	 * 
	 * getDomainLayoutList
	 * 
	 * <PRE>
	 * Summary : 전체 Layout List Get
	 * </PRE>
	 * 
	 * @return LayoutList
	 */
	public LayoutList getDomainLayoutList() {
		LayoutList layoutList = new LayoutList();
		// Every stored layout goes through the full convert(LayoutORM), so each LayoutInfo carries
		// its channels, maps and panoramas. If there are no rows, the inner list stays null.
		List<LayoutORM> listOfLayoutOrm = layoutrepository.findAll();
		if (listOfLayoutOrm != null) {
			for (LayoutORM layoutOrm : listOfLayoutOrm) {
				LayoutInfo layoutInfo = convert(layoutOrm);
				if (layoutList.getLayoutInfo() == null) {
					layoutList.setLayoutInfo(new ArrayList<LayoutInfo>());
				}
				layoutList.getLayoutInfo().add(layoutInfo);
			}
		}
		return layoutList;
	}

	/**
	 * 
	 * createConsoleLayout
	 * 
	 * <PRE>
	 * Summary : ConsoleLayout Create
	 * </PRE>
	 * 
	 * @param requesterUID
	 *            requester UserUID
	 * @param layoutListObject
	 *            LayoutList
	 * @return PostResult
	 */
	public PostResult createConsoleLayout(String requesterUID, LayoutList layoutListObject) {
		// Each saved layout's guid is appended to result, in the same order as the input list.
		PostResult result = new PostResult();

		// The requester is loaded before the null check. When the list is non-empty the requester
		// must exist, because its parent guid is read next.
		UserORM userOrm = userRepository.findOne(requesterUID);
		if (layoutListObject.getLayoutInfo() != null) {
			String requesterUserGroupUID = userOrm.getParentGuid();

			for (LayoutInfo layoutInfo : layoutListObject.getLayoutInfo()) {
				Layout layout = layoutInfo.getLayout();

                // A layout with no ownership is assigned the requester's user group, taken from
                // the user's parent guid.
                if (layout.getOwnerShip() == null) {
					layout.setOwnerShip(requesterUserGroupUID);
				}
				// convert(Layout) also resolves each camera's component through the channel
				// repository, so every camUID must name a stored channel.
				LayoutORM layoutOrm = convert(layout);

				// The entity returned by save is used, so the guid added to result is the one the
				// repository assigned or kept.
				layoutOrm = layoutrepository.save(layoutOrm);

				result.getUID().add(layoutOrm.getGuid());
			}
		}
		return result;
	}

	/**
	 * 
	 * updateConsoleLayout
	 * 
	 * <PRE>
	 * Summary : ConsoleLayout Modify
	 * </PRE>
	 * 
	 * @param requesterUID
	 *            requester UID
	 * @param layoutListObject
	 *            LayoutList
	 * @return LayoutList
	 */
	public LayoutList updateConsoleLayout(final String requesterUID, LayoutList layoutListObject) {
		// If the requester is unknown, nothing is updated and the input object is returned
		// unchanged.
		UserORM userOrm = userRepository.findOne(requesterUID);
		if (userOrm != null) {
			String requesterUserGroupUID = userOrm.getParentGuid();

			if (layoutListObject.getLayoutInfo() != null) {
				for (LayoutInfo layoutInfo : layoutListObject.getLayoutInfo()) {
					Layout layout = layoutInfo.getLayout();
					if (layout.getOwnerShip() == null) {
						layout.setOwnerShip(requesterUserGroupUID);
					}
					// Every layout in the request must already exist. The first missing UID
					// throws, and the surrounding transaction then covers the layouts already
					// saved in this call.
					LayoutORM layoutOrm = layoutrepository.findOne(layout.getUid());
					if (layoutOrm == null) {
						throw new TSMException("updateConsoleLayout - Get Layout Information Fail", TSMException.Code.NOT_EXIST_UID_INFO);
					}
					// The merge replaces the stored channel rows and maps with the request's
					// contents. Panoramas are replaced only when the request carries a panorama
					// list.
					layoutOrm = convert(layoutOrm, layoutInfo);
					layoutrepository.save(layoutOrm);
				}
			}
		}

		// The request object itself is returned, not a reload, so values the store fills in, such
		// as create time, are not reflected.
		return layoutListObject;
	}

	/**
	 * 
	 * deleteConsoleLayout
	 * 
	 * <PRE>
	 * Summary : ConsoleLayout delete
	 * </PRE>
	 * 
	 * @param requesterUID
	 *            requester UID
	 * @param layoutUID
	 *            layout UID
	 */
	public void deleteConsoleLayout(final String requesterUID, String layoutUID) {
		// An unknown layout UID is silently ignored.
		LayoutORM layoutOrm = layoutrepository.findOne(layoutUID);
		if (layoutOrm != null) {
			layoutrepository.delete(layoutOrm);
			// The map list is read from the entity already loaded before the delete call, and each
			// map is then deleted through its own repository.
			if (layoutOrm.getMap() != null && layoutOrm.getMap().size() > 0) {
				for (MapORM mapORM : layoutOrm.getMap()) {
					mapRepository.delete(mapORM);
				}
			}
		}
	}

	/**
	 * 
	 * deleteLayoutChannelByChannelGuid
	 * 
	 * <PRE>
	 * Summary : LayoutChannelORM delete by channelGuid
	 * </PRE>
	 * 
	 * @param channelGuid
	 *            LayoutChannelORM의 ChannelGuid Column에 매핑되는 값
	 */
	public void deleteLayoutChannelByChannelGuid(String channelGuid) {
		// Removes every layout channel row that references this channel, across all layouts.
		layoutChannelRepository.deleteByChannelGuid(channelGuid);
	}

	/**
	 * 
	 * deleteLayoutChannelByComponentGuid
	 * 
	 * <PRE>
	 * Summary : LayoutChannelORM delete by componentGuid
	 * </PRE>
	 * 
	 * @param componentGuid
	 *            LayoutChannelORM의 ComponentGuid Column에 매핑되는 값
	 */
	public void deleteLayoutChannelByComponentGuid(String componentGuid) {
		layoutChannelRepository.deleteByComponentGuid(componentGuid);
	}

	/**
	 * 
	 * deleteMapEntryByChannelGuid
	 * 
	 * <PRE>
	 * Summary : MapEntryORM delete by MapEntryGuid
	 * </PRE>
	 * 
	 * @param channelGuid
	 *            MapEntryORM의 MapEntryGuid Column에 매핑되는 값
	 */
	public void deleteMapEntryByChannelGuid(String channelGuid) {
		// The parameter named channelGuid is matched against the MapEntryGuid column.
		mapEntryRepository.deleteByMapEntryGuid(channelGuid);
	}

	/**
	 * 
	 * deleteMapEntryByComponentGuid
	 * 
	 * <PRE>
	 * Summary : MapEntryORM delete by MapEntryParentGuid
	 * </PRE>
	 * 
	 * @param componentGuid
	 *            MapEntryORM의 MapEntryParentGuid Column에 매핑되는 값
	 */
	public void deleteMapEntryByComponentGuid(String componentGuid) {
		// The parameter named componentGuid is matched against the MapEntryParentGuid column,
		// removing every map entry under that parent.
		mapEntryRepository.deleteByMapEntryParentGuid(componentGuid);
	}

	/**
	 * Builds one LayoutInfo per user-group-to-layout mapping. The group lookup result is
	 * dereferenced directly, so the group UID must exist.
	 */
	public LayoutList getUserGroupLayoutList(String userGroupUid) {

		LayoutList layoutList = new LayoutList();
		UserGroupORM usergroupOrm = usergroupRepository.findOne(userGroupUid);
		if (usergroupOrm.getUserGroupLayoutMapping() != null) {
			for (UserGroupLayoutMapping layoutMappingOrm : usergroupOrm.getUserGroupLayoutMapping()) {
				LayoutORM layout = layoutMappingOrm.getLayout();
				LayoutInfo layoutInfo = convert(layout);
				// The parent UID reported here comes from the mapping's parent layout guid. It
				// overrides the parentGuid stored on the layout itself.
				layoutInfo.getLayout().setParentUID(layoutMappingOrm.getParentLayoutGuid());
				if (layoutList.getLayoutInfo() == null) {
					layoutList.setLayoutInfo(new ArrayList<LayoutInfo>());
				}
				layoutList.getLayoutInfo().add(layoutInfo);
			}
		}

		return layoutList;

	}

	/**
	 * Same lookup and conversion as getLayoutInformation, but the single result is wrapped in a
	 * one-element LayoutList.
	 */
	public LayoutList getConsoleMapInfo(String layoutUid) {

		LayoutList layoutList = new LayoutList();
		LayoutORM layoutOrm = layoutrepository.findOne(layoutUid);

		if (layoutOrm == null) {
			// The exception message names getLayoutInformation, although it is thrown from
			// getConsoleMapInfo.
			throw new TSMException("getLayoutInformation - Get Layout Information Fail", TSMException.Code.NOT_EXIST_UID_INFO);
		}

		LayoutInfo layoutInfo = convert(layoutOrm);

		if (layoutList.getLayoutInfo() == null) {
			layoutList.setLayoutInfo(new ArrayList<LayoutInfo>());
		}
		layoutList.getLayoutInfo().add(layoutInfo);

		return layoutList;
	}

	/**
	 * Unlike getConsoleMapInfo, an unknown UID yields an empty LayoutList whose inner list is
	 * null, not an exception.
	 */
	public LayoutList getPanoramaInfo(String layoutUid) {
		LayoutList layoutList = new LayoutList();
		LayoutORM layoutOrm = layoutrepository.findOne(layoutUid);
		if (layoutOrm != null) {

			LayoutInfo layoutInfo = convert(layoutOrm);

			if (layoutList.getLayoutInfo() == null) {
				layoutList.setLayoutInfo(new ArrayList<LayoutInfo>());
			}
			layoutList.getLayoutInfo().add(layoutInfo);
		}

		return layoutList;

	}

	/**
	 * Returns null either when no map file row exists or when the row has no image bytes.
	 * Otherwise the stream reads the stored byte array.
	 */
	public InputStream getMapImage(String layoutUID) {
		SsmMapFile mapFile = mapFileRepository.findByMapGuid(layoutUID);
		if (mapFile == null) {
		    return null;
		}
		byte[] inputData = mapFile.getMapData();
		
		if (inputData == null) {
		    return null; 
		}
		return new ByteArrayInputStream(inputData);
	}

	/**
	 * Same contract as getMapImage, but for the configuration bytes of the same SsmMapFile row.
	 */
	public InputStream getMapConfiguration(String layoutUID) {
		SsmMapFile mapFile = mapFileRepository.findByMapGuid(layoutUID);
		if (mapFile == null || mapFile.getConfigurationData() == null) {
		    return null;
		}
		byte[] inputData = mapFile.getConfigurationData();
		return new ByteArrayInputStream(inputData);
	}

	/**
	 * Buffers the whole upload in memory before touching the repository. A 2500-byte stream is
	 * read as 1024, 1024 and 452 bytes, then read returns -1. Only the ByteArrayOutputStream is
	 * closed by try-with-resources; the caller's stream is left open.
	 */
	public void createMapImage(InputStream inputStream, String LayoutUID) throws IOException {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			int read = 0;
			byte[] bytes = new byte[1024];
			while ((read = inputStream.read(bytes)) != -1) {
				bos.write(bytes, 0, read);
			}

			// This is an upsert keyed by layout UID. An existing row keeps its configuration data
			// and only its image is replaced; a new row starts with image data only.
			SsmMapFile mapFile = mapFileRepository.findByMapGuid(LayoutUID);
			if (mapFile != null) {
				mapFile.setMapData(bos.toByteArray());
			} else {
				mapFile = new SsmMapFile();
				mapFile.setMapData(bos.toByteArray());
				mapFile.setMapGuid(LayoutUID);
			}
			mapFileRepository.save(mapFile);

		}
	}

	/**
	 * Mirrors createMapImage. It reads the stream in 1024-byte chunks and then upserts only the
	 * configuration bytes, leaving any stored image in place.
	 */
	public void createMapConfiguration(InputStream inputStream, String LayoutUID) throws IOException {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			int read = 0;
			byte[] bytes = new byte[1024];
			while ((read = inputStream.read(bytes)) != -1) {
				bos.write(bytes, 0, read);
			}

			// The lookup runs after the stream is fully read, so a read failure throws IOException
			// before any row is changed.
			SsmMapFile mapFile = mapFileRepository.findByMapGuid(LayoutUID);
			if (mapFile != null) {
				mapFile.setConfigurationData(bos.toByteArray());
			} else {
				mapFile = new SsmMapFile();
				mapFile.setConfigurationData(bos.toByteArray());
				mapFile.setMapGuid(LayoutUID);
			}
			mapFileRepository.save(mapFile);

		}
	}

	/**
	 * Builds a fresh entity from a request Layout, taking the guid from the model's uid. Only
	 * channels are copied: maps and panoramas in the request are not carried over in this
	 * direction.
	 */
	private LayoutORM convert(Layout layout) {
		LayoutORM layoutOrm = new LayoutORM();
		layoutOrm.setDescription(layout.getDescription());
		layoutOrm.setLayoutType(layout.getLayoutType());
		layoutOrm.setName(layout.getName());
		layoutOrm.setNameExt(layout.getNameExt());
		layoutOrm.setOwnerShip(layout.getOwnerShip());
		layoutOrm.setParentGuid(layout.getParentUID());
		layoutOrm.setPatternId(layout.getPatternID());
		layoutOrm.setScreenMode(layout.getScreenMode());
		layoutOrm.setType(layout.getType());
		layoutOrm.setGuid(layout.getUid());

		if (layout.getLayoutcam() != null) {
			for (LayoutCam layoutCam : layout.getLayoutcam()) {
				LayoutChannelORM layoutChannelOrm = new LayoutChannelORM();
				// The camera's channel number is cast to int for the index column.
				layoutChannelOrm.setIndex((int) layoutCam.getChannel());
				String channelGuid = layoutCam.getCamUID();
				// Each camUID is looked up so that the row can record the owning component's guid.
				// The channel and its component must both exist, or the dereference fails.
				ChannelV2 channel = channelRepository.findOne(channelGuid);
				layoutChannelOrm.setChannelGuid(channelGuid);
				layoutChannelOrm.setComponentGuid(channel.getComponent().getGuid());
				layoutChannelOrm.setLayout(layoutOrm);
				layoutChannelOrm.setProfile(layoutCam.getProfile());
				// Appends to the collection the new entity provides. The row's back-reference to
				// the layout was set just above, so both sides of the relation agree.
				layoutOrm.getLayoutChannelList().add(layoutChannelOrm);

			}
		}

		return layoutOrm;
	}

	/**
	 * Builds the read model from an entity: scalar fields, create time, channels, maps with their
	 * entries and link entries, and panoramas. Any null collection is skipped. The layout is
	 * attached to layoutInfo only at the end, after maps and panoramas are added.
	 */
	private LayoutInfo convert(LayoutORM layoutOrm) {

		LayoutInfo layoutInfo = new LayoutInfo();
		Layout layout = new Layout();
		layout.setDescription(layoutOrm.getDescription());
		layout.setLayoutType(layoutOrm.getLayoutType());
		layout.setName(layoutOrm.getName());
		layout.setNameExt(layoutOrm.getNameExt());

		layout.setOwnerShip(layoutOrm.getOwnerShip());
		layout.setParentUID(layoutOrm.getParentGuid());
		layout.setPatternID(layoutOrm.getPatternId());
		layout.setScreenMode(layoutOrm.getScreenMode());
		layout.setType(layoutOrm.getType());
		layout.setUid(layoutOrm.getGuid());
		layout.setCreateTime(layoutOrm.getCreateTime());
		if (layoutOrm.getLayoutChannelList() != null) {
			for (LayoutChannelORM layoutCamOrm : layoutOrm.getLayoutChannelList()) {
				LayoutCam layoutCam = new LayoutCam();
				// The stored index goes back out as the channel number. The component guid kept on
				// the row is not exposed in LayoutCam.
				layoutCam.setChannel(layoutCamOrm.getIndex());
				layoutCam.setCamUID(layoutCamOrm.getChannelGuid());
				layoutCam.setProfile(layoutCamOrm.getProfile());
				layout.addLayoutcam(layoutCam);

			}
		}

		if (layoutOrm.getMap() != null) {
			for (MapORM mapOrm : layoutOrm.getMap()) {
				MapModel map = new MapModel();

				map.setAngleX(mapOrm.getAngleX());
				map.setAngleY(mapOrm.getAngleY());
				map.setCoordType(mapOrm.getMapCoordType());
				map.setDescription(mapOrm.getDescription());
				map.setFloor(mapOrm.getMapFloor());
				map.setFontSize(mapOrm.getMapFontSize());
				map.setIconScale(mapOrm.getMapIconScale());
				map.setImageHeight(mapOrm.getMapImageHeight());
				map.setImageSize(mapOrm.getMapImageSize());
				map.setImageWidth(mapOrm.getMapImageWidth());
				map.setMapMode(mapOrm.isMapMode());
				map.setName(mapOrm.getMapName());
				map.setRevisionNumber(mapOrm.getMapRevisionNumber());
				map.setTextLocation(mapOrm.getMapTextLocation());
				map.setX(mapOrm.getCoordinateX());
				map.setY(mapOrm.getCoordinateY());
				map.setZ(mapOrm.getCoordinateZ());
				map.setZoom(mapOrm.getMapZoom());
				// Map entries keep their own guid and parent guid. These are the columns matched
				// by deleteMapEntryByChannelGuid and deleteMapEntryByComponentGuid.
				if (mapOrm.getMapEntryList() != null) {
					for (MapEntryORM mapEntryOrm : mapOrm.getMapEntryList()) {
						MapEntry mapEntry = new MapEntry();
						mapEntry.setAngle(mapEntryOrm.getMapEntryAngle());
						mapEntry.setEntryName(mapEntryOrm.getMapEntryName());
						mapEntry.setEntrySize(mapEntryOrm.getMapEntrySize());
						mapEntry.setEntrySubType(mapEntryOrm.getMapEntrySubType());
						mapEntry.setEntryType(mapEntryOrm.getMapEntryType());
						mapEntry.setImageName(mapEntryOrm.getMapEntryImageName());
						mapEntry.setLatitude(mapEntryOrm.getMapEntryLatitude());
						mapEntry.setLongitude(mapEntryOrm.getMapEntryLongitude());
						mapEntry.setParentUID(mapEntryOrm.getMapEntryParentGuid());
						mapEntry.setSubID(mapEntryOrm.getMapEntrySubId());
						mapEntry.setUid(mapEntryOrm.getMapEntryGuid());
						mapEntry.setX(mapEntryOrm.getMapEntryCoordinateX());
						mapEntry.setY(mapEntryOrm.getMapEntryCoordinateY());
						map.addMapentry(mapEntry);
					}
				}
				// Link entries carry the guid of another layout they point to. Only that guid is
				// copied; the linked layout is not loaded.
				if (mapOrm.getMapLinkEntryList() != null) {
					for (MapLinkEntryORM mapLinkEntryOrm : mapOrm.getMapLinkEntryList()) {
						MapLinkEntry mapLinkEntry = new MapLinkEntry();
						mapLinkEntry.setAngle(mapLinkEntryOrm.getLinkEntryAngle());
						mapLinkEntry.setEntryName(mapLinkEntryOrm.getLinkEntryName());
						mapLinkEntry.setEntryType(mapLinkEntryOrm.getLinkEntryType());
						mapLinkEntry.setImageName(mapLinkEntryOrm.getLinkEntryImageName());
						mapLinkEntry.setLinkedLayoutUID(mapLinkEntryOrm.getLinkEntryLinkedLayoutGuid());
						mapLinkEntry.setX(mapLinkEntryOrm.getLinkEntryCoordinateX());
						mapLinkEntry.setY(mapLinkEntryOrm.getLinkEntryCoordinateY());
						map.addMaplinkentry(mapLinkEntry);
					}
				}
				layoutInfo.addMap(map);
			}
		}

		// Panoramas hang off the layout itself, not off a map, so they are added to layoutInfo
		// directly.
		if (layoutOrm.getLayoutpanorama() != null) {
			for (PanoramaORM panoramaOrm : layoutOrm.getLayoutpanorama()) {
				Panorama panorama = new Panorama();
				panorama.setCameraUID(panoramaOrm.getCameraGuid());
				panorama.setEndPanAngle(panoramaOrm.getEndPanAngle());
				panorama.setEndTiltAngle(panoramaOrm.getEndTiltAngle());
				panorama.setHolizontalFov(panoramaOrm.getHolizontalFov());
				panorama.setPanMoveValue(panoramaOrm.getPanMoveValue());
				panorama.setStartPanAngle(panoramaOrm.getStartPanAngle());
				panorama.setStartTiltAngle(panoramaOrm.getStartTiltAngle());
				panorama.setTiltMoveValue(panoramaOrm.getTiltMoveValue());
				panorama.setVerticalFov(panoramaOrm.getVerticalFov());
				layoutInfo.addPanorama(panorama);
			}
		}

		layoutInfo.setLayout(layout);

		return layoutInfo;
	}

	/**
	 * Merges a request into a loaded entity. Scalar fields are overwritten, but the guid is left
	 * untouched so the row keeps its identity. Channels and maps are then fully rebuilt. For
	 * example, a layout holding three channel rows updated with two cameras ends with three
	 * deletes and two new rows.
	 */
	private LayoutORM convert(LayoutORM layoutOrm, LayoutInfo layoutInfo) {
		Layout layout = layoutInfo.getLayout();
		layoutOrm.setDescription(layout.getDescription());
		layoutOrm.setLayoutType(layout.getLayoutType());
		layoutOrm.setName(layout.getName());
		layoutOrm.setNameExt(layout.getNameExt());
		layoutOrm.setOwnerShip(layout.getOwnerShip());
		layoutOrm.setParentGuid(layout.getParentUID());
		layoutOrm.setPatternId(layout.getPatternID());
		layoutOrm.setScreenMode(layout.getScreenMode());
		layoutOrm.setType(layout.getType());

		// Old channel rows are deleted through the repository and then cleared from the
		// collection. Without the clear, the rebuilt list would still hold the deleted rows
		// alongside the new ones.
		if (layoutOrm.getLayoutChannelList() != null && layoutOrm.getLayoutChannelList().size() > 0) {
			for (LayoutChannelORM layoutChannelOrm : layoutOrm.getLayoutChannelList()) {
				layoutChannelRepository.delete(layoutChannelOrm);
			}
			layoutOrm.getLayoutChannelList().clear();
		}

		// A null camera list leaves the layout with no channels, because the old rows were already
		// removed above.
		List<LayoutCam> listOfLayoutCam = layout.getLayoutcam();
		if (listOfLayoutCam != null) {
			for (LayoutCam layoutCam : listOfLayoutCam) {
				LayoutChannelORM layoutChannelOrm = new LayoutChannelORM();
				layoutChannelOrm.setIndex((int) layoutCam.getChannel());
				String channelGuid = layoutCam.getCamUID();
				// As on create, each camUID must resolve to a stored channel with a component, or
				// the update fails here.
				ChannelV2 channel = channelRepository.findOne(channelGuid);
				layoutChannelOrm.setChannelGuid(channelGuid);
				layoutChannelOrm.setComponentGuid(channel.getComponent().getGuid());
				layoutChannelOrm.setProfile(layoutCam.getProfile());
				layoutChannelOrm.setLayout(layoutOrm);
				layoutOrm.getLayoutChannelList().add(layoutChannelOrm);
			}
		}

		// Each existing map's entries are deleted before the map itself, then the collection is
		// cleared. This runs even when the request carries no maps, so a null map list removes all
		// maps.
		if (layoutOrm.getMap() != null) {
			for (MapORM mapOrm : layoutOrm.getMap()) {
				if (mapOrm.getMapEntryList() != null) {
					for (MapEntryORM mapEntryOrm : mapOrm.getMapEntryList()) {
						mapEntryRepository.delete(mapEntryOrm);
					}
				}
				mapRepository.delete(mapOrm);
			}
			layoutOrm.getMap().clear();
		}

		// Each requested map is rebuilt as a new MapORM, so map identities do not survive an
		// update.
		if (layoutInfo.getMap() != null) {
			for (MapModel mapmodel : layoutInfo.getMap()) {
				MapORM mapOrm = new MapORM();

				mapOrm.setAngleX(mapmodel.getAngleX());
				mapOrm.setAngleY(mapmodel.getAngleY());
				mapOrm.setMapCoordType(mapmodel.getCoordType());
				mapOrm.setDescription(mapmodel.getDescription());
				mapOrm.setMapFloor(mapmodel.getFloor());
				mapOrm.setMapFontSize(mapmodel.getFontSize());
				mapOrm.setMapIconScale(mapmodel.getIconScale());
				mapOrm.setMapImageHeight(mapmodel.getImageHeight());
				mapOrm.setMapImageSize(mapmodel.getImageSize());
				mapOrm.setMapImageWidth(mapmodel.getImageWidth());
				mapOrm.setMapMode(mapmodel.isMapMode());
				mapOrm.setMapName(mapmodel.getName());
				mapOrm.setMapRevisionNumber(mapmodel.getRevisionNumber());
				mapOrm.setMapTextLocation(mapmodel.getTextLocation());
				mapOrm.setCoordinateX(mapmodel.getX());
				mapOrm.setCoordinateY(mapmodel.getY());
				mapOrm.setCoordinateZ(mapmodel.getZ());
				mapOrm.setMapZoom(mapmodel.getZoom());
				if (mapmodel.getMapentry() != null) {
					for (MapEntry mapEntry : mapmodel.getMapentry()) {
						MapEntryORM mapEntryOrm = new MapEntryORM();
						mapEntryOrm.setMap(mapOrm);
						mapEntryOrm.setMapEntryAngle(mapEntry.getAngle());
						mapEntryOrm.setMapEntryName(mapEntry.getEntryName());
						mapEntryOrm.setMapEntrySize(mapEntry.getEntrySize());
						mapEntryOrm.setMapEntrySubType(mapEntry.getEntrySubType());
						mapEntryOrm.setMapEntryType(mapEntry.getEntryType());
						mapEntryOrm.setMapEntryImageName(mapEntry.getImageName());
						mapEntryOrm.setMapEntryLatitude(mapEntry.getLatitude());
						mapEntryOrm.setMapEntryLongitude(mapEntry.getLongitude());
						mapEntryOrm.setMapEntryParentGuid(mapEntry.getParentUID());
						mapEntryOrm.setMapEntrySubId(mapEntry.getSubID());
						mapEntryOrm.setMapEntryGuid(mapEntry.getUid());
						mapEntryOrm.setMapEntryCoordinateX(mapEntry.getX());
						mapEntryOrm.setMapEntryCoordinateY(mapEntry.getY());
						// Each entry is saved as soon as it is built and also added to the map's
						// entry list. The map is saved only after all its entries and link entries
						// are attached.
						mapEntryRepository.save(mapEntryOrm);
						mapOrm.getMapEntryList().add(mapEntryOrm);
					}
				}
				if (mapmodel.getMaplinkentry() != null) {
					for (MapLinkEntry mapLinkEntry : mapmodel.getMaplinkentry()) {
						MapLinkEntryORM mapLinkEntryOrm = new MapLinkEntryORM();
						mapLinkEntryOrm.setMap(mapOrm);
						mapLinkEntryOrm.setLinkEntryAngle(mapLinkEntry.getAngle());
						mapLinkEntryOrm.setLinkEntryName(mapLinkEntry.getEntryName());
						mapLinkEntryOrm.setLinkEntryType(mapLinkEntry.getEntryType());
						mapLinkEntryOrm.setLinkEntryImageName(mapLinkEntry.getImageName());
						mapLinkEntryOrm.setLinkEntryLinkedLayoutGuid(mapLinkEntry.getLinkedLayoutUID());
						mapLinkEntryOrm.setLinkEntryCoordinateX(mapLinkEntry.getX());
						mapLinkEntryOrm.setLinkEntryCoordinateY(mapLinkEntry.getY());
						// Link entries get no repository save call here; they are only added to
						// the map's link entry list before the map is saved.
						mapOrm.getMapLinkEntryList().add(mapLinkEntryOrm);
					}
				}
				mapRepository.save(mapOrm);
				// The saved map is added back to the layout's map list, so the caller's later save
				// of layoutOrm sees the rebuilt maps.
				layoutOrm.getMap().add(mapOrm);
			}

		}

		// Panoramas are replaced only when the request has a panorama list. A null list keeps the
		// stored panoramas as they are.
		if (layoutInfo.getPanorama() != null) {
			layoutOrm.getLayoutpanorama().clear();
			for (Panorama panorama : layoutInfo.getPanorama()) {
				// A panorama without a camera UID is dropped. An all-empty list therefore clears
				// every stored panorama.
				if (panorama.getCameraUID() != null) {
					PanoramaORM panoramaOrm = new PanoramaORM();
					panoramaOrm.setLayoutOrm(layoutOrm);
					panoramaOrm.setCameraGuid(panorama.getCameraUID());
					panoramaOrm.setEndPanAngle(panorama.getEndPanAngle());
					panoramaOrm.setEndTiltAngle(panorama.getEndTiltAngle());
					panoramaOrm.setHolizontalFov(panorama.getHolizontalFov());
					panoramaOrm.setPanMoveValue(panorama.getPanMoveValue());
					panoramaOrm.setStartPanAngle(panorama.getStartPanAngle());
					panoramaOrm.setStartTiltAngle(panorama.getStartTiltAngle());
					panoramaOrm.setTiltMoveValue(panorama.getTiltMoveValue());
					panoramaOrm.setVerticalFov(panorama.getVerticalFov());
					layoutOrm.getLayoutpanorama().add(panoramaOrm);
				}
			}
		}
		// The same entity instance that was passed in is returned, now modified. Callers still
		// have to save it.
		return layoutOrm;
	}

}

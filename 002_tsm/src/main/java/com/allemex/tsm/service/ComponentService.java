/*
 * Keeps the local system's component records and their links to servers. Read methods load
 * components and, when a server is attached, copy its guid into parentGuid before returning them.
 * Write methods change the loaded entities in place inside the class-wide transaction. The
 * "sm_guid" configuration value names the local system; it is stamped on new components and limits
 * the oid and recorder-type lookups. Deletion is soft: deleteComponentOnly removes orderings,
 * statuses and channels, then deleteComponent flags the row, drops its license and unlinks it from
 * its server. The hierarchy methods move components between servers and update both sides of each
 * link.
 */
package com.allemex.tsm.service;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.exception.TSMException;
import com.allemex.tsm.model.mq.Mapping;
import com.allemex.tsm.model.mq.MappingList;
import com.allemex.tsm.repository.OrderingRepository;
import com.allemex.tsm.repository.UserGroupChannelRepository;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.repository.componentV2.ServerRepository;
import com.allemex.tsm.service.common.Conversion;
import com.allemex.tsm.service.license.LicenseService;
import com.allemex.tsm.service.status.StatusService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统内部的服务。服务包括用户登录，用户设置，用户云台控制，监控录像等。
 */
@Component
@Transactional
public class ComponentService {

	// 服务，包含IPC，DVR，DVS，IVR
	private final ComponentRepositoryV2 componentRepository;

	/**
	 * Used to remove a component's channels and to look up channel externalIds in the duplicate
	 * check.
	 */
	private final ChannelService channelService;

	private final ServerRepository serverRepository;

	private final StatusService statusService;
	
	private final OrderingRepository orderingRepository;
	
	private final LicenseService licenseService;

	/**
	 * Supplies the "sm_guid" value that identifies the local system.
	 */
	private final ConfigShareService configShareService;
	
	/**
	 * Used only when components are moved between servers, to rewrite user-group channel mappings.
	 */
	private final UserGroupChannelRepository usergroupChannelRepository;

	/**
	 * 构造函数
	 */
	@Autowired
	public ComponentService(ComponentRepositoryV2 componentRepository,
                            ChannelService channelService,
                            ServerRepository serverRepository,
                            StatusService statusService,
                            OrderingRepository orderingRepository,
                            LicenseService licenseService,
							ConfigShareService configShareService,
							UserGroupChannelRepository usergroupChannelRepository) {
		this.componentRepository = componentRepository;
		this.channelService = channelService;
		this.serverRepository = serverRepository;
		this.statusService = statusService;
		this.orderingRepository = orderingRepository;
		this.licenseService = licenseService;
		this.configShareService = configShareService;
		this.usergroupChannelRepository = usergroupChannelRepository;
	}

	/**
	 * Pages over non-deleted components and fills parentGuid on each entry from the attached
	 * server. The list lookups below repeat the same loop, so their callers can read the owner's
	 * guid without touching the server object.
	 */
	public Page<ComponentV2> getComponents(Pageable pageable) {
		Page<ComponentV2> componentPageList = componentRepository.findByDeletedFalse(pageable);
		for (ComponentV2 component: componentPageList) {
			if (component.getServer() != null)
				component.setParentGuid(component.getServer().getGuid());
		}
		return componentPageList;
	}

	/**
	 * @see ComponentService#getComponents(boolean)
	 */
	public Iterable<ComponentV2> getComponents(){
		// Same result as getComponents(false).
		List<ComponentV2> componentList = componentRepository.findByDeleted(false);
		for (ComponentV2 component: componentList) {
			if (component.getServer() != null)
				component.setParentGuid(component.getServer().getGuid());
		}
		return componentList;
	}

	/**
	 * Guids that are unknown or soft-deleted are simply absent from the result.
	 */
	public Iterable<ComponentV2> getComponents(List<String> guidList) {
		List<ComponentV2> componentList = componentRepository.findByGuidInAndDeletedFalse(guidList);
		for (ComponentV2 component: componentList) {
			if (component.getServer() != null)
				component.setParentGuid(component.getServer().getGuid());
		}
		return componentList;
	}

	public Iterable<ComponentV2> getComponents(ComponentV2.ComponentType type) {
        List<ComponentV2> componentList = componentRepository.findByRecorderTypeAndDeletedFalse(type);
        for (ComponentV2 component: componentList) {
            if (component.getServer() != null)
                component.setParentGuid(component.getServer().getGuid());
        }
        return componentList;
    }

	/**
	 * Unlike the other list lookups, this one does not fill parentGuid, and it returns only
	 * components whose systemGuid equals the local "sm_guid".
	 */
	public Iterable<ComponentV2> getLocalComponentsByRecorderTypes(List<ComponentV2.ComponentType> types) {
		return componentRepository.findByRecorderTypeInAndSystemGuidAndDeletedFalse(types,configShareService.getConfig("sm_guid"));
	}

	/**
	 * 获取服务清单
	 */
	public Iterable<ComponentV2> getComponents(boolean flag) {
		// Passing true returns only soft-deleted components.
		List<ComponentV2> componentList = componentRepository.findByDeleted(flag);
		for (ComponentV2 component: componentList) {
			if (component.getServer() != null)
				component.setParentGuid(component.getServer().getGuid());
		}
		return componentList;
	}

	public Iterable<ComponentV2> getComponents(Date updateDate) {
		// Deleted rows are included here, unlike the next method. Results come oldest creation
		// time first.
		List<ComponentV2> componentList = componentRepository.findByUpdateDateAfterOrderByCreateTimeAsc(updateDate);
		for (ComponentV2 component: componentList) {
			if (component.getServer() != null) {
				component.setParentGuid(component.getServer().getGuid());
			}
		}
		return componentList;
	}

	public Iterable<ComponentV2> getComponentsByUpdateDateAfterAndDeletedFalse(Date updateDate) {
		List<ComponentV2> componentList = componentRepository.findByUpdateDateAfterAndDeletedFalseOrderByCreateTimeAsc(updateDate);
		for (ComponentV2 component: componentList) {
			if (component.getServer() != null)
				component.setParentGuid(component.getServer().getGuid());
		}
		return componentList;
	}

	public ComponentV2 getComponent(String guid){
		// Returns null for an unknown or soft-deleted guid, and the callers below depend on that.
		ComponentV2 component = componentRepository.findByGuidAndDeletedFalse(guid);
		if ((component != null) && (component.getServer() != null)) {
			component.setParentGuid(component.getServer().getGuid());
		}
		return component;
	}

	/**
	 * 根据OID来查找服务。
	 */
	public ComponentV2 getComponentByOid(String oid) {
		// The oid match is limited to the local system's guid, so a component with the same oid in
		// another system is not returned.
		ComponentV2 component = componentRepository.findByOidAndSystemGuid(oid,configShareService.getConfig("sm_guid"));

		if ((component != null) && (component.getServer() != null)) {
			component.setParentGuid(component.getServer().getGuid());
		}

		return component;
	}

	/**
	 * 根据ExternalId来查找服务。
	 */
	public ComponentV2 getComponentByExternalId(String externalId) {
		// patchComponent uses this for its externalId duplicate check.
		ComponentV2 component = componentRepository.findByExternalId(externalId);

		if ((component != null) && (component.getServer() != null)) {
			component.setParentGuid(component.getServer().getGuid());
		}

		return component;
	}

	public ComponentV2 saveComponent(ComponentV2 component) {
		// An existing systemGuid is kept; only a null one is set to the local system.
		if(component.getSystemGuid() == null){
			component.setSystemGuid(configShareService.getConfig("sm_guid"));
		}
		return componentRepository.save(component);
	}

	public ComponentV2 saveComponentAndMapping(ComponentV2 component, String guid) {
		// parentGuid is set before the save so the stored entity carries it. The guid must name an
		// existing server.
		component.setParentGuid(guid);
		component = saveComponent(component);

		Server server = serverRepository.findOne(guid);

		component.setServer(server);
		// The contains check stops a repeated call from adding the component twice.
		if(!server.getComponentList().contains(component)) {
            server.getComponentList().add(component);
        }

		return component;
	}

	/**
	 * 更新服务信息。
	 *
	 * @param component 包含要更新的服务信息的服务对象
	 */
	public String updateComponent(ComponentV2 component, String guid) {
		// The guid must name a non-deleted component. The method returns the guid of that
		// component's server, or null when it has none.
		ComponentV2 oldComponent = getComponent(guid);

		// No explicit save is made, so the copied values are stored only if the loaded entity is
		// tracked by the transaction.
		updateComponent(oldComponent, component);

		String parentGuid = null;
		if (oldComponent.getServer() != null) {
			parentGuid = oldComponent.getServer().getGuid();
		}

		return parentGuid;
	}

	public String updateFederationComponent(ComponentV2 component, String guid) {
		// This reads straight from the repository, so parentGuid is not prefilled; the new parent
		// comes from the incoming component.
		ComponentV2 oldComponent = componentRepository.findByGuidAndDeletedFalse(guid);

		updateComponent(oldComponent, component);

		Server server = serverRepository.findOne(component.getParentGuid());
		// If no server has the requested guid, the old link is kept, yet that requested guid is
		// still returned.
		if (server != null) {
			oldComponent.setParentGuid(component.getParentGuid());
			oldComponent.setServer(server);
		}

		return component.getParentGuid();
	}

	public ComponentV2 patchComponent(ComponentV2 component, String guid) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		ComponentV2 oldComponent = getComponent(guid);

		// The check runs only for a non-null externalId that differs from the current one.
		// Example: current "A" and request "A" skip it; a request for "B" that is already held by
		// another component or by any channel throws BAD_REQUEST with INVALID_VALUE.
		if (component.getExternalId() != null &&
			!component.getExternalId().equals(oldComponent.getExternalId()) &&
			(getComponentByExternalId(component.getExternalId()) != null ||
			 channelService.getChannelByExternalId(component.getExternalId()) != null)) {
			throw new TSMException(HttpStatus.BAD_REQUEST, TSMException.Code.INVALID_VALUE, "The externalId is duplicated");
		}

		// Conversion.patch takes the request first and the loaded entity second; its reflective
		// exceptions pass up to the caller.
		Conversion.patch(component, oldComponent);

		return oldComponent;
	}

	/**
	 * Copies every listed field with no null check, so a null in the new object clears the old
	 * value. Guid, externalId, systemGuid, server link, channels and the deleted flag are left
	 * alone.
	 */
	private void updateComponent(ComponentV2 oldComponent, ComponentV2 newComponent) {
		oldComponent.setCapability(newComponent.getCapability());
		oldComponent.setDescription(newComponent.getDescription());
		oldComponent.setDisable(newComponent.getDisable());
		oldComponent.setExtension(newComponent.getExtension());
		oldComponent.setName(newComponent.getName());
		oldComponent.setName2(newComponent.getName2());
		oldComponent.setNetworkInfo(newComponent.getNetworkInfo());
		oldComponent.setOid(newComponent.getOid());
		oldComponent.setOrdering(newComponent.getOrdering());
		oldComponent.setPeerAddress(newComponent.getPeerAddress());
		oldComponent.setRecorderType(newComponent.getRecorderType());
		oldComponent.setSvmComponent(newComponent.getSvmComponent());
		oldComponent.setTimeZone(newComponent.getTimeZone());
		oldComponent.setType(newComponent.getType());
		oldComponent.setUserAuthorityKey(newComponent.getUserAuthorityKey());
	}

	/**
	 * 删除指定guid的服务。
	 *
	 * @return 删除服务的类型
	 */
	public Map<String, Long> deleteComponent(String componentGuid) {

		// Expects a non-deleted component; getComponent returns null otherwise.
		ComponentV2 component = getComponent(componentGuid);

		// Dependent orderings, statuses and channels are removed before the row is flagged as
		// deleted.
		ComponentV2 componentResult = deleteComponentOnly(component);
		componentResult.setDeleted(true);
		componentResult.setChannelList(null);
		if (componentResult.isExternal()) {
			// External components get a random externalId, so the old value no longer matches this
			// component in getComponentByExternalId lookups.
			componentResult.setExternalId(UUID.randomUUID().toString());
		}

		// 删除Component的License
		licenseService.deleteLicense(component.getGuid(), null);

		// The component is removed from the server's set and its back-reference is cleared, so
		// neither side of the link still points at the other.
		Server server = componentResult.getServer();
		if (server != null) {
            server.getComponentList().remove(componentResult);
        }
		componentResult.setServer(null);

		// Returns a one-entry map from the component guid to its type.
		return Collections.singletonMap(componentGuid, component.getType());
	}

	/**
	 * Does not set the deleted flag or unlink the server; deleteComponent does that afterwards.
	 * Both status deletions are keyed on the component guid.
	 */
	public ComponentV2 deleteComponentOnly(ComponentV2 component) {
		// 删除Component的Ordering
		deleteOrdering(component.getGuid());

		// 删除Component的Status
		statusService.deleteComponentStatus(component.getGuid());
		statusService.deleteChannelStatus(component.getGuid());

		channelService.deleteChannelOnlyByComponent(component);

		return component;
	}

	public void saveHierarchyComponents(List<String> guidList, String guid) {
		// The guid must name an existing server, and each listed guid must name an existing
		// component.
		Server server = serverRepository.findOne(guid);

		Set<ComponentV2> childComponentList = server.getComponentList();

		for (String componentGuid: guidList) {
			ComponentV2 childComponent = componentRepository.findOne(componentGuid);
			// Sets both the stored parentGuid and the entity link, then adds the component to the
			// server's set.
			childComponent.setParentGuid(server.getGuid());
			childComponent.setServer(server);
			childComponentList.add(childComponent);
		}

		server.setComponentList(childComponentList);
	}

	public void deleteHierarchyComponents(List<String> guidList, String guid) {
		Server server = serverRepository.findOne(guid);

		Set<ComponentV2> childComponentList = server.getComponentList();

		for (String componentGuid: guidList) {
			ComponentV2 childComponent = componentRepository.findOne(componentGuid);
			// setServer(null) runs for every listed component, even one that is not in this
			// server's set; parentGuid is not reset here.
			if (childComponentList.contains(childComponent)) {
                childComponentList.remove(childComponent);
            }
			childComponent.setServer(null);
		}

		server.setComponentList(childComponentList);
	}

	public void deleteAndSaveHierarchyComponents(MappingList mappingList) {
		List<Mapping> listOfMapping = mappingList.getMapping();

		// An empty mapping list does nothing.
		if (listOfMapping.size() != 0) {
			String oldServerGuid = null;

			List<String> componentGuidList = new ArrayList<>();
			for (Mapping mapping: listOfMapping) {
				// The old parent comes from the last mapping, so a batch is expected to share one
				// parent.
				oldServerGuid = mapping.getParentUid();
				componentGuidList.add(mapping.getUid());
			}

			// Detaching before attaching matters when the target is the old parent: the reverse
			// order would leave the components unlinked.
			deleteHierarchyComponents(componentGuidList, oldServerGuid);
			saveHierarchyComponents(componentGuidList, mappingList.getTargetID());
			
			// Rewrites user-group channel mappings from the old parent to the target; the target
			// goes first in the call.
			usergroupChannelRepository.updateUserGroupChannelMapping(mappingList.getTargetID(), oldServerGuid);
		}
	}

	private void deleteOrdering(String componentGuid) {
		orderingRepository.deleteByComponentGuid(componentGuid);
	}

}

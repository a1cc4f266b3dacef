/*
 * Keeps the server records (MG or SVM) for the local system: lookups filtered by deleted flag,
 * type, date, oid or the "sm_guid" system value, plus save, update and soft delete. Deleting a
 * server calls ComponentService.deleteComponent for each attached component and then removes the
 * server's license. Updates merge only the non-null fields into the stored server.
 * changeServerConfig rewrites a loopback media gateway's addresses when the given address belongs
 * to this host.
 */
package com.allemex.tsm.service;

import com.allemex.tsm.configuration.ConfigShareService;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.repository.DomainRepository;
import com.allemex.tsm.repository.componentV2.ServerRepository;
import com.allemex.tsm.service.license.LicenseService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统内部的服务。服务包括用户登录，用户设置，用户云台控制，监控录像等。
 */
@Component
@Transactional
public class ServerService {

	// MG或者SVM服务
	private final ServerRepository serverRepository;
	// 服务
	private final ComponentService componentService;

	/**
	 * Supplies "sm_guid", used as the default systemGuid and to limit the local lookups.
	 */
	private final ConfigShareService configShareService;

	private final LicenseService licenseService;

	private final DomainRepository domainRepository;

	/**
	 * 构造函数
	 */
	@Autowired
	public ServerService(ServerRepository serverRepository,
                         ComponentService componentService,
						 ConfigShareService configShareService,
						 DomainRepository domainRepository,
                         LicenseService licenseService) {
		this.serverRepository = serverRepository;
		this.componentService = componentService;
		this.configShareService = configShareService;
		this.domainRepository = domainRepository;
		this.licenseService = licenseService;
	}

	/**
	 * 获取所有MG或者SVM服务清单
	 */
	public Iterable<Server> getServers() {
		return serverRepository.findByDeleted(false);
	}

	/**
	 * 根据删除标记获取MG或者SVM服务清单
	 */
	public Iterable<Server> getServers(boolean flag) {
		return serverRepository.findByDeleted(flag);
	}

	public Iterable<Server> getServers(Date updateDate) {
		return serverRepository.findByUpdateDateAfterOrderByCreateTimeAsc(updateDate);
	}


	public Iterable<Server> getServersByUpdateDateAfterAndDeletedFalse(Date updateDate) {
		return serverRepository.findByUpdateDateAfterAndDeletedFalseOrderByCreateTimeAsc(updateDate);
	}

	/**
	 * 根据类型获取MG或者SVM服务清单
	 */
	public List<Server> getServers(long type) {
		return serverRepository.findByTypeAndDeletedFalse(type);
	}

	public String changeServerConfig(String mgIp, String oid) {
		// Acts only when exactly one non-deleted media gateway exists. Enum valueOf throws
		// IllegalArgumentException if the constant name is absent.
		List<Server> serverList = getServers(Server.ServerType.valueOf("mediagateway").getType());
		if (serverList.size() == 1){
			Server server = serverList.get(0);
			// Only a server whose HTTP address is still the loopback value is changed; any other
			// address returns null.
			if (server.getNetworkInfo().getAddressList().getHttp().equals("127.0.0.1")){
				try {
					Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					if (en != null) {
						while (en.hasMoreElements()) {
							NetworkInterface intf = en.nextElement();
							Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
							while (enumIpAddr.hasMoreElements()) {
								InetAddress inetAddress = enumIpAddr.nextElement();
								// mgIp must equal one of the addresses bound to this host's
								// network interfaces.
								if (mgIp.equals(inetAddress.getHostAddress().toString())){
									server.setOid(oid);
									server.getNetworkInfo().getAddressList().setHttp(mgIp);
									server.getNetworkInfo().getAddressList().setHttps(mgIp);
									server.getNetworkInfo().getAddressList().setRtsp(mgIp);
									server.getNetworkInfo().getAddressList().setTcp(mgIp);
									// The oid and all four addresses are set to mgIp, and the
									// server's guid is returned. If no interface matches, the
									// method falls through to null.
									return server.getGuid();
								}
							}
						}
					}
				} catch (SocketException e) {
					// A failure to enumerate interfaces gives null, the same as no match.
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 根据guidList获取所有MG或者SVM服务清单
	 */
	public Iterable<Server> getServers(List<String> guidList) {
		return serverRepository.findAll(guidList);
	}

	/**
	 * 根据guid获取指定的MG或者SVM
	 */
	public Server getServer(String guid) {
		return serverRepository.findByGuidAndDeletedFalse(guid);
	}

	public Server getServerByOid(String oid) {
		// The oid match is limited to the local system and to non-deleted servers.
		return serverRepository.findByOidAndSystemGuidAndDeletedFalse(oid, configShareService.getConfig("sm_guid"));
	}

	public List<Server> getServerByUserGroupGuid(String userGroupGuid) {
		return serverRepository.findBySvmComponentUserGroupGuid(userGroupGuid);
	}

	/**
	 * 根据GUID获取指定的SM本地缓存的MG或者SVM
	 */
	public Iterable<Server> getServersBySystemGuid(String systemGuid) {
		return serverRepository.findBySystemGuidAndDeletedFalse(systemGuid);
	}

	public Server getLocalServers(String guid) {
		return serverRepository.findByGuidAndSystemGuidAndDeletedFalse(guid,configShareService.getConfig("sm_guid"));
	}

	public Iterable<Server> getLocalServersByType(long type) {
		return serverRepository.findByTypeAndSystemGuidAndDeletedFalse(type,configShareService.getConfig("sm_guid"));
	}

	/**
	 * 新增MG或者SVM
	 */
	public Server saveServer(Server server) {
		// An existing systemGuid is kept; only a null one is set to the local system.
		if(server.getSystemGuid() == null){
			server.setSystemGuid(configShareService.getConfig("sm_guid"));
		}
		// The current domain is reset on every save from the domain found by this fixed type
		// value; the lookup must find one.
		server.setCurrentDomainGuid(domainRepository.findByType(4096L).getGuid());
		return serverRepository.save(server);
	}

	/**
	 * 更新MG或者SVM
	 */
	public Server updateServer(Server server, String guid) {
		// An unknown or deleted guid leaves everything unchanged.
		Server oldServer = getServer(guid);

		if (oldServer != null) {
			updateServer(oldServer, server);
		}

		// Returns the argument as given, not the merged stored entity.
		return server;
	}

	/**
	 * 删除MG或者SVM
	 */
	public Server deleteServer(String guid) {

		// The server is flagged as deleted rather than removed.
		Server server = serverRepository.findOne(guid);
		if (server == null) {
			return null;
		}
		server.setDeleted(true);

		Set<ComponentV2> componentList = server.getComponentList();
		// Guids are copied out first because deleteComponent removes each component from this same
		// set; removing while iterating the live set could throw ConcurrentModificationException.
		Set<String> guidList = new HashSet<>();
		if (componentList != null) {
			for (ComponentV2 component: componentList) {
				guidList.add(component.getGuid());
			}
			for (String componentGuid: guidList) {
                componentService.deleteComponent(componentGuid);
            }
		}
		// The license goes after the components; each component's license is already removed
		// inside deleteComponent.
		licenseService.deleteLicense(guid, null);

		return server;
	}

	private void updateServer(Server oldServer, Server newServer) {
		// A null field in newServer means "leave unchanged", unlike ComponentService, which copies
		// nulls as well.
		if (newServer != null) {

			if (newServer.getCapability() != null) {
                oldServer.setCapability(newServer.getCapability());
            }
			if (newServer.getDescription() != null) {
                oldServer.setDescription(newServer.getDescription());
            }
			if (newServer.getDisable() != null) {
                oldServer.setDisable(newServer.getDisable());
            }
			if (newServer.getName() != null) {
                oldServer.setName(newServer.getName());
            }
			if (newServer.getNetworkInfo() != null) {
                oldServer.setNetworkInfo(newServer.getNetworkInfo());
            }
			if (newServer.getOid() != null) {
                oldServer.setOid(newServer.getOid());
            }
			if (newServer.getOrdering() != null) {
                oldServer.setOrdering(newServer.getOrdering());
            }
			if (newServer.getTimeZone() != null) {
                oldServer.setTimeZone(newServer.getTimeZone());
            }
			if (newServer.getTranscoderEnable() != null) {
                oldServer.setTranscoderEnable(newServer.getTranscoderEnable());
            }
			if (newServer.getTranscoderMaxCpuUsage() != null) {
                oldServer.setTranscoderMaxCpuUsage(newServer.getTranscoderMaxCpuUsage());
            }
			if (newServer.getTranscoderMaxMemoryUsage() != null) {
                oldServer.setTranscoderMaxMemoryUsage(newServer.getTranscoderMaxMemoryUsage());
            }
			if (newServer.getTranscoderLicense() != null) {
                oldServer.setTranscoderLicense(newServer.getTranscoderLicense());
            }
			if (newServer.getType() != null) {
                oldServer.setType(newServer.getType());
            }
			if (newServer.getSvmComponent() != null) {
                oldServer.setSvmComponent(newServer.getSvmComponent());
            }
		}
	}
}

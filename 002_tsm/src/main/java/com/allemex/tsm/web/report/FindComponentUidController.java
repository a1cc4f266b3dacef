/*
 * Answers a POST whose body carries an oid with the guid registered for it, so the caller can
 * learn its UID. Servers are looked up first, then non-deleted components. Only if both miss and
 * the body's type equals the media gateway server type does ServerService change a server
 * configuration, using the caller's remote host. Server and media gateway answers also carry the
 * top site's guid as PID, while component answers carry the UID alone.
 */
package com.allemex.tsm.web.report;

import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.common.RegisterResult;
import com.allemex.tsm.repository.SystemRepository;
import com.allemex.tsm.repository.componentV2.ComponentRepositoryV2;
import com.allemex.tsm.service.ServerService;
import com.allemex.tsm.service.site.SiteService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "Metric")
public class FindComponentUidController {

    private final ServerService serverService;

    private final ComponentRepositoryV2 componentRepository;
    private final SiteService siteService;
    private final SystemRepository systemRepository;




    @Autowired
    public FindComponentUidController(final ComponentRepositoryV2 componentRepository, final ServerService serverService,
                                      final SiteService siteService, SystemRepository systemRepository) {
        this.componentRepository = componentRepository;
        this.serverService = serverService;
        this.siteService = siteService;
        this.systemRepository = systemRepository;
    }

    @RequestMapping(path = {"/V1/report/component/status", "/v2/report/component/status"}, method = RequestMethod.POST)
    @ResponseBody
    public RegisterResult changeFromRemoteMgToLocalMg(HttpServletRequest request, @RequestBody ComponentV2 param) {
        String mgIp;
        // Stays null unless one of the three branches succeeds, so an unknown oid yields a null
        // result rather than an error.
        RegisterResult response = null;

        Server server = serverService.getServerByOid(param.getOid());
        if( server != null ) {
            response = new RegisterResult();
            response.setUID(server.getGuid());
            // PID is the top site's guid, not a value tied to this particular server.
            response.setPID(siteService.getTopSiteORM().getGuid());
        } else {
            ComponentV2 component = componentRepository.findByOidAndDeletedFalse(param.getOid());

            // A component match fills only UID; PID is left unset in this branch.
            if( component != null ) {
                response = new RegisterResult();
                response.setUID(component.getGuid());
            } else {
                // The null check must come first because comparing against the long value unboxes
                // the type, which would throw on a missing type.
                if( param.getType() != null && (param.getType() == (long)Server.ServerType.valueOf("mediagateway").getType()) ) {
                    // The address passed on is the host of the HTTP peer making this request, as
                    // reported by the servlet container.
                    mgIp = request.getRemoteHost();
                    String serverGuid = serverService.changeServerConfig(mgIp, param.getOid());

                    // A null guid from changeServerConfig leaves the response null, the same as an
                    // unknown oid.
                    if( serverGuid != null ) {
                        response = new RegisterResult();
                        response.setUID(serverGuid);
                        response.setPID(siteService.getTopSiteORM().getGuid());
                    }
                }
            }
        }

        return response;
    }
}

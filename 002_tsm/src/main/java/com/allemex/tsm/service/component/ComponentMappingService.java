/*
 * Builds a flat list of assignment entries for one server. The list holds an entry for each
 * component on the server, followed by an entry for each of that component's channels, which also
 * lists the user groups mapped to the channel. The class-level annotation runs every call inside a
 * transaction while these related collections are walked.
 */
package com.allemex.tsm.service.component;

import com.allemex.tsm.domain.UserGroupChannelMapping;
import com.allemex.tsm.domain.channel.ChannelV2;
import com.allemex.tsm.domain.component.ComponentV2;
import com.allemex.tsm.domain.component.Server;
import com.allemex.tsm.model.component.AssignInfo;
import com.allemex.tsm.model.component.ChannelDeviceAssignInfo;
import com.allemex.tsm.repository.componentV2.ServerRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ComponentMappingService
{

    @Autowired
    private ServerRepository serverRepository;

    public ChannelDeviceAssignInfo findDeviceAndChannelFromComponent(String componentId)
    {
        ChannelDeviceAssignInfo assignmentList = new ChannelDeviceAssignInfo();
        // If findOne returns null, the next line throws NullPointerException.
        Server server = serverRepository.findOne(componentId);
        Set<ComponentV2> componentList = server.getComponentList();
        for (ComponentV2 component : componentList)
        {
            // Component entries point at the server through pid and carry no group list.
            AssignInfo componentAssignInfo = new AssignInfo();
            componentAssignInfo.setPid(componentId);
            componentAssignInfo.setUid(component.getGuid());
            componentAssignInfo.setSenderID(component.getOid());
            assignmentList.getAssignInfo().add(componentAssignInfo);
            Set<ChannelV2> channelList = component.getChannelList();
            for (ChannelV2 channel : channelList)
            {
                AssignInfo assignInfo = new AssignInfo();

                List<UserGroupChannelMapping> list = channel.getUserGroupChannelMappingList();
                List<String> groupList = new ArrayList<String>();
                // Each mapping adds its user group's guid, so a group mapped twice appears twice.
                for (UserGroupChannelMapping mapping : list)
                {
                    groupList.add(mapping.getUserGroup().getGuid());
                }
                assignInfo.setAssignGroupID(groupList);

                // Channel entries point at their component through pid. For example, server S with
                // component C holding channels A and B yields C (pid S), A (pid C), B (pid C), in
                // set iteration order.
                assignInfo.setPid(component.getGuid());
                assignInfo.setUid(channel.getGuid());
                assignInfo.setSenderID(channel.getOid());
                assignmentList.getAssignInfo().add(assignInfo);
            }
        }
        return assignmentList;
    }
}

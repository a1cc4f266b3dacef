/*
 * Exposes a single PUT endpoint that passes a siren light's id, light state and sound state
 * straight to ActionService.onOffSirenLight.
 */
package com.allemex.tsm.web.action;

import com.allemex.tsm.service.action.ActionService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "EventAction")
public class SirenLightActionController {
	private final ActionService actionService;

	@Autowired
	public SirenLightActionController(ActionService actionService) {
		this.actionService = actionService;
	}

	/**
	 * All three query parameters are required, so Spring rejects a request missing any of them
	 * with 400 before the service is called; success returns an empty body.
	 */
	@RequestMapping(path = "/V1/Workflow/Action/sirenlight", method = RequestMethod.PUT)
	public void updateSirenLightStatus(@RequestParam(value = "id") String id, @RequestParam(value = "light") String light, @RequestParam(value = "sound") String sound) {
		actionService.onOffSirenLight(id, light, sound);
	}
}

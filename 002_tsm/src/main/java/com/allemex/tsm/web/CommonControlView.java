/*
 * Maps /report/{name} to the Thymeleaf view report/{name}, after refusing names that could leave
 * that folder or carry template syntax.
 */
package com.allemex.tsm.web;

import com.allemex.tsm.model.exception.TSMException;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class CommonControlView {
	@RequestMapping("report/{html_file}")
	public String thymeleafPageRoute(@PathVariable("html_file") String name) {
		// Slashes and ".." would move outside report/, while "::" and "{" carry Thymeleaf fragment
		// or expression syntax; any of them gives a 400.
		if (name == null || name.contains("{") || name.contains("::") || name.contains("..")
				|| name.contains("/") || name.contains("\\")) {
			throw new TSMException(HttpStatus.BAD_REQUEST);
		}
		return "report/" + name;
	}
}

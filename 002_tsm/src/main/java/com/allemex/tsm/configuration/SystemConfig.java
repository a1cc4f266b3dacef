/*
 * Spring configuration that loads application.properties from the classpath config folder and
 * registers a placeholder configurer so ${...} values can resolve. It also builds the Swagger 2
 * documentation docket. That docket covers only request paths matching the listed patterns. It
 * labels operations with a fixed set of tags, declares JSON as the produced and consumed type, and
 * keeps Pageable out of the documented parameters.
 */
package com.allemex.tsm.configuration;

import static com.google.common.base.Predicates.or;
import static springfox.documentation.builders.PathSelectors.regex;

import java.util.Arrays;
import java.util.HashSet;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.data.domain.Pageable;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Tag;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
@PropertySource("classpath:/config/application.properties")
public class SystemConfig {
    /**
     * Static, so Spring can create this bean factory post-processor before the configuration class
     * itself is instantiated. That lets placeholders be resolved early enough for other beans.
     */
    @Bean
    static PropertySourcesPlaceholderConfigurer propertyPlaceHolderConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    @Bean
    public Docket newsApi() {
        // Each pattern must match the whole path and is case-sensitive, which is why /v1/event and
        // /V1/event are both listed. A path matching none of them, such as /v1/Domain, is left out
        // of the docs. The trailing .* lets a prefix cover longer paths, so /v3/rule also matches
        // /v3/rules. The tags only supply descriptions for tag names that operations refer to.
        // Pageable is ignored so its fields are not listed as request parameters.
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("ssm")
                .apiInfo(apiInfo())
                .select()
                .paths(or(
                        regex("/v1/ddns.*")
                        , regex("/V1/Domain.*")
                        , regex("/v1/event.*")
                        , regex("/V1/event.*")
                        , regex("/V1/Management.*")
                        , regex("/V1/monitoring.*")
                        , regex("/V1/report.*")
                        , regex("/v1/system.*")
                        , regex("/V1/Site.*")
                        , regex("/V1/Session.*")
                        , regex("/v2/session.*")
                        , regex("/V1/Workflow.*")
                        , regex("/v2/components.*")
                        , regex("/v2/domain.*")
                        , regex("/v2/event-config.*")
                        , regex("/v2/sendnoti.*")
                        , regex("/v2/status.*")
                        , regex("/v3/channel-entities.*")
                        , regex("/v3/channels.*")
                        , regex("/v3/components.*")
                        , regex("/v3/servers.*")
                        , regex("/v3/rule.*")
                        , regex("/v2/federation.*")
                        , regex("/v2/dashboard.*")
                        , regex("/v3/log.*")
                ))
                .build().tags(
                new Tag("Channel", "basic unit for devices")
                , new Tag("Component", "phsycal devices contaning channels")
                , new Tag("Server", "SSM backend servers like MG or RS")
                , new Tag("VideoWall", "SVM and related components")
                , new Tag("Assignment", "assigning channels into user or site")
                , new Tag("Site", "location or logical group in SSM")
                , new Tag("User", "user and user group")
                , new Tag("LDAP", "LDAP")
                , new Tag("Session", "auth like login and logout")
                , new Tag("File", "upload and download files")
                , new Tag("Etc", "not categorized operations")
                , new Tag("Domain", "managing configuration or preference of SSM Site")
                , new Tag("Management", "managing configuration or resource of SystemManager")
                , new Tag("EventAction", "event and rule based action")
                , new Tag("License", "license")
                , new Tag("Federation", "connecting remote SSM site")
                , new Tag("Dashboard", "helper API for Dashboard")
                , new Tag("Metric", "monitoring resource on SSM")
        ).produces(new HashSet<>(Arrays.asList("application/json")))
                .consumes(new HashSet<>(Arrays.asList("application/json"))).ignoredParameterTypes(Pageable.class);
    }

    /**
     * Supplies the title, description, version and license text shown at the top of the generated
     * docs. The license link is a relative path resolved against the serving host.
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder().title("SSM System-Manager API ver1.6")
                .description("System Manager REST Web API for developers")
                .termsOfServiceUrl("http://vendor.example")
                .license("SM v1.6 Developer Documentation").licenseUrl("/docs/index.html").version("1.6").build();
    }


}

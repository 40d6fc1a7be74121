package com.obvoto.atlassian.confluence.common.rest.v1;

import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryDto;
import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryExtendedDto;
import com.obvoto.atlassian.confluence.common.exception.CustomChartsResourceExistsDatabaseException;
import com.obvoto.atlassian.confluence.common.model.DeleteType;
import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.model.TemplateCategoryType;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedFeature;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.TemplateCategoryService;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/** REST resource that provides information about charts template categories. */
@AllowedFeature(Feature.CUSTOM_CHARTS_TEMPLATES)
@AllowedRole(Role.EDITOR)
@Named
@Singleton
@Path("template/category")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class TemplateCategoryResource {

  private final TemplateCategoryService templateCategoryService;

  /**
   * The class-level feature and EDITOR role checks apply to every method below. Unlike the other
   * resources in this package, no anonymous access is declared.
   */
  @Inject
  public TemplateCategoryResource(TemplateCategoryService templateCategoryService) {
    this.templateCategoryService = templateCategoryService;
  }

  /**
   * Gets charts template categories with the specified query.
   *
   * @param templateType Type of returned templates in the category.
   * @param query Query to filter returned charts template categories.
   * @return List of charts template categories.
   */
  @GET
  public Response getTemplateCategories(
      @QueryParam("templateType") TemplateCategoryType templateType,
      @QueryParam("query") String query) {
    // Both query parameters are optional. An absent one arrives as null and is passed to the
    // service as it is.
    List<TemplateCategoryExtendedDto> templateCategories =
        templateCategoryService.getTemplateCategories(templateType, query);
    return Response.ok(templateCategories).build();
  }

  /**
   * Adds template category.
   *
   * @param templateCategoryDto Object with information about charts template category to add.
   * @return Object that represents new charts template category.
   */
  @POST
  public Response addTemplateCategory(TemplateCategoryDto templateCategoryDto)
      throws CustomChartsResourceExistsDatabaseException {
    // A DTO that fails isValid gets 400 with no body. CustomChartsResourceExistsDatabaseException
    // from the service is not caught, so it propagates instead of producing a 400.
    if (templateCategoryService.isValid(templateCategoryDto)) {
      return Response.ok(templateCategoryService.addTemplateCategory(templateCategoryDto)).build();
    }
    return Response.status(Status.BAD_REQUEST).build();
  }

  /**
   * Edits template category.
   *
   * @param templateCategoryDto Object with information about charts template category to edit.
   * @return Object that represents edited charts template category.
   */
  @PUT
  public Response editTemplateCategory(TemplateCategoryDto templateCategoryDto)
      throws CustomChartsResourceExistsDatabaseException {
    // An empty request body gives a null DTO. It is rejected here before isValid or the edit ever
    // see it.
    if (templateCategoryDto == null) {
      return Response.status(Status.BAD_REQUEST).build();
    }

    if (templateCategoryService.isValid(templateCategoryDto)) {
      return Response.ok(templateCategoryService.editTemplateCategory(templateCategoryDto))
          .build();
    }
    return Response.status(Status.BAD_REQUEST).build();
  }

  /**
   * Deletes template category by identifier.
   *
   * @param templateCategoryId Unique identifier of a charts template category to delete.
   * @param type Delete type passed to the service.
   */
  @DELETE
  @Path("{id}")
  public Response deleteTemplateCategory(
      @PathParam("id") long templateCategoryId, @QueryParam("type") DeleteType type) {
    // Responds 204 with no body once the service returns. An absent type query parameter is passed
    // as null. Any exception from the service propagates and no 204 is sent.
    templateCategoryService.deleteTemplateCategory(templateCategoryId, type);
    return Response.noContent().build();
  }
}

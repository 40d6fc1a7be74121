// Stand-in for the host's template renderer API: renders a Velocity template from the class path with Velocity 2.
package com.atlassian.templaterenderer;

import com.atlassian.confluence.util.velocity.VelocityUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class TemplateRenderer {

    public void render(String template, Map<String, Object> context, Writer writer) throws IOException {
        writer.write(VelocityUtils.getRenderedTemplate(template, context));
    }
}

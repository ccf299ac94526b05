// Stand-in for the spring scanner's annotation (not served by Maven Central): exports a component.
package com.atlassian.plugin.spring.scanner.annotation.export;

public @interface ExportAsService {
}

// Stand-in for the spring scanner's annotation (not served by Maven Central): marks a host component.
package com.atlassian.plugin.spring.scanner.annotation.imports;

public @interface ComponentImport {
}

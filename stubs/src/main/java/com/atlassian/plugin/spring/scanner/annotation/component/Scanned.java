// Stand-in for the spring scanner's annotation (not served by Maven Central): marks a scanned class.
package com.atlassian.plugin.spring.scanner.annotation.component;

public @interface Scanned {
}

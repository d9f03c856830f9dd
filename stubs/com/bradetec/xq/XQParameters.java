/*
 * Stand-in for the ESB container's service parameters, which are not rebuilt here; the services
 * read their settings from servicebase.properties instead.
 */
package com.bradetec.xq;

public class XQParameters
{
}

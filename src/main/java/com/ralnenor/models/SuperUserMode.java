package com.ralnenor.models;

/**
 * The gateway environment the library talks to; CUSTOM uses APIResource.CUSTOM_API_URL.
 */
public enum SuperUserMode
{
	PRODUCTION,
	STAGING,
	BETA,
	CUSTOM
}

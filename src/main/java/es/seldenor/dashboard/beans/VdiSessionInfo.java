package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A session of a desktop policy as the manager lists it. The dashboard reads none of its keys.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class VdiSessionInfo {
}

package com.drarezo.session.bean;

/**
 * The session list model (V5SessionTeamFragment uses it); a bare shell until the session area is
 * written.
 */
public class V5SessionBean {
}

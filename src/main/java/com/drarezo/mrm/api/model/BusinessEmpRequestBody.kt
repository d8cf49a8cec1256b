/*
 * Turns a personal assistant on or off for the user.
 */
package com.drarezo.mrm.api.model

class BusinessEmpRequestBody(var id: String?, var status: Int)

package cn.cmgame.sdk.entity;

import cn.cmgame.sdk.model.BaseModel;

/**
 * Entity vocabulary of the model base class.
 */
public class BaseEntity extends BaseModel {
}

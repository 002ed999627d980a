// Stand-in for the platform's levels of an operation error.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}

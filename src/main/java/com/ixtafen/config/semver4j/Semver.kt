package com.ixtafen.config.semver4j

import com.vdurmont.semver4j.Semver as LibSemver

/**
 * A version as semver4j reads it, in its LOOSE mode so names such as "2.1" parse too.
 */
class Semver(version: String) : LibSemver(version, SemverType.LOOSE)
